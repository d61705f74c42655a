package com.lorderex.signalsplatform.Activity

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/** Base of the sign-in screens: shows the given layout. */
open class BaseAuthActivity(@LayoutRes layoutId: Int) : AppCompatActivity(layoutId)
