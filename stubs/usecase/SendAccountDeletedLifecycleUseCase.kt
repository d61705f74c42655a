// Stand-in for the sign-in backend's use case, which is not rebuilt here: it logs the
// account-deleted event instead of sending it.
package usecase

import android.util.Log
import javax.inject.Inject

class SendAccountDeletedLifecycleUseCase @Inject constructor() {
    operator fun invoke() {
        Log.i("SendAccountDeleted", "account deleted")
    }
}
