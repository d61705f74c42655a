/*
 * Fills a RecyclerView with trading-pair rows and, when the shared InAppProperties flag asks for
 * it, one rating-prompt row at index 2. addAll must run before anything is shown: it picks the
 * theme colors and the wait image, copies the list and inserts an empty PairObject as the prompt's
 * slot. Until then getItemCount is 0, so no row is bound with unset colors. getItemViewType and
 * onBindViewHolder read the same flag live, so the slot and the prompt type line up only while the
 * flag keeps the value it had at insertion. Tapping a pair row writes the pair into
 * InAppProperties and moves the ViewPager; the prompt row steps through recommended_step and
 * finally removes itself.
 */
package com.lorderex.signalsplatform.Code.Adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.PairObject;
import com.lorderex.signalsplatform.Code.PreferencesManager;
import com.lorderex.signalsplatform.ConfigData;
import com.lorderex.signalsplatform.R;

import java.util.ArrayList;

public class PairsAdapter extends RecyclerView.Adapter<PairsAdapter.TGViewHolder> {
	
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private static final int VIEW_TYPE_PAIR = 0;
	private static final int VIEW_TYPE_RECOMMENDED = 1;
	
	/**
	 * The adapter's own copy, including the placeholder item for the prompt; null until the first
	 * addAll.
	 */
	private ArrayList<PairObject> PairsObjectList;
	/**
	 * This field and the two colors below are set only in addAll, from the night-mode flag as it
	 * was at that call.
	 */
	private Drawable waitImage;
	private int textColor;
	private int cellBGcolor;
	private Context context;

	/**
	 * Stage of the prompt row: 1 is the first question, 2 is reached by No, 3 is reached by Yes.
	 * It is stored on the adapter, not the holder, and addAll does not reset it.
	 */
	private int recommended_step = 1;
	
	/**
	 * One holder class serves both layouts; findViewById returns null for ids the inflated layout
	 * lacks, so onBindViewHolder touches only the fields that belong to the row's type.
	 */
	static class TGViewHolder extends RecyclerView.ViewHolder {

		public View view;
		RelativeLayout mElementRelativeLayout;
		ImageView mFlagBehind;
		ImageView mFlagFront;
		ImageView mBigPic;
		TextView mTextPair;
		TextView mTextTime;
		ImageView mArrow;
		TextView mTextAction;
		
		// recommended 1st
		TextView mRecommendedTitle;
		AppCompatButton mRecommendedYesBlock;
		AppCompatButton mRecommendedNoBlock;
		
		public TGViewHolder(View view) {
			super(view);
			this.view = view;
			mElementRelativeLayout = view.findViewById(R.id.tv_box);
			mFlagBehind = view.findViewById(R.id.iv_flag_behind);
			mFlagFront = view.findViewById(R.id.iv_flag_front);
			mBigPic = view.findViewById(R.id.iv_big_pic);
			mTextPair = view.findViewById(R.id.tf_pair);
			mTextTime = view.findViewById(R.id.tf_time);
			mArrow = view.findViewById(R.id.iv_arrow);
			mTextAction = view.findViewById(R.id.tf_action);

			// recommended 1st
			mRecommendedTitle = view.findViewById(R.id.recommended_title);
			mRecommendedYesBlock = view.findViewById(R.id.recommended_button_yes);
			mRecommendedNoBlock = view.findViewById(R.id.recommended_button_no);
		}
	}

	/**
	 * Replaces all rows. Call it again after a theme change, because the colors and wait image are
	 * cached here, while the bitmap choices in onBindViewHolder read nightMode at bind time.
	 */
	public void addAll(ArrayList<PairObject> data) {
		// theme related init
	    try {
	    	if (InAppProperties.getInstance().nightMode) {
	    		textColor = context.getResources().getColor(R.color.text_color_night);
	    		cellBGcolor = context.getResources().getColor(R.color.colorPairsCell_night);
	    		waitImage = context.getResources().getDrawable(R.drawable.wait_night);
			} else {
				textColor = context.getResources().getColor(R.color.text_color_day);
				cellBGcolor = context.getResources().getColor(R.color.colorPairsCell_day);
	    		waitImage = context.getResources().getDrawable(R.drawable.wait_day);
			}
		} catch (Exception e) {
	    	// in case something wrong
			if (InAppProperties.getInstance().nightMode) {
				// Fallback when a resource lookup fails: fixed black or white values and the blue
				// wait image.
				textColor = Color.WHITE;
				cellBGcolor = Color.WHITE;
			} else {
				textColor = Color.BLACK;
				cellBGcolor = Color.BLACK;
			}
			waitImage = context.getResources().getDrawable(R.drawable.wait_blue);
		}
	    
		// fill adapter with AL
		if (PairsObjectList!=null) {
			PairsObjectList.clear();
		}

	    // Copying keeps later edits, such as the removal in hideRecommendationBlock, off the
	    // caller's list.
	    PairsObjectList = new ArrayList<>(data);

		// The block is added only when there are more than 2 pairs. The adapter holds its own copy,
		// so the clear() above never empties the caller's list.
		if (InAppProperties.getInstance().displayRecommendedBlockInList) {
			// add recommended block on 3rd place
			PairsObjectList = insertArrayList(new PairObject(), PairsObjectList, 2);
		}

		// A full refresh, since both contents and item count may change.
		notifyDataSetChanged();

	}

	@Override
	public int getItemCount() {
		if (PairsObjectList != null) {
			return PairsObjectList.size();
		} else {
			return 0;
		}
	}

	// recommended block on 3rd place
	@Override
	public int getItemViewType(int position) {
		// The index 2 here must match the index passed to insertArrayList in addAll; with two or
		// fewer rows nothing was inserted, but no position 2 exists either.
		if (InAppProperties.getInstance().displayRecommendedBlockInList && position == 2) {
			return VIEW_TYPE_RECOMMENDED;
		} else {
			return VIEW_TYPE_PAIR;
		}
	}

	// complete ViewHolder for each used in pairs list cell
	@Override
	public TGViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

		switch (type)  {
			case VIEW_TYPE_PAIR:
				View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pair_item, viewGroup, false);

				return new TGViewHolder(v);
			case VIEW_TYPE_RECOMMENDED:
				View recommended_view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommended_block, viewGroup, false);

				return new TGViewHolder(recommended_view);
			default:
				return new TGViewHolder(null);
		}
	}
 
	public PairsAdapter(Context context) {
	    this.context = context;
	}
	
	private PairObject getItem(int position) {
		return PairsObjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Derived from the item's hashCode; the placeholder is a new PairObject on each addAll
		// call.
		return getItem(position).hashCode();
	}
	
	// switch to other fragment when user tap some pair
	private void tapOnRecyclerViewElement(View view, int position) {
		// NO_POSITION is returned when the holder is no longer tied to an adapter row, for example
		// during removal.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}

		// The view's context must be an Activity whose layout holds the viewpager, or the cast or
		// the call below fails.
		ViewPager mViewPager = ((Activity)view.getContext()).findViewById(R.id.viewpager);
		// The shared properties are written before the page switch, so they are already set when
		// page 1 becomes current.
		InAppProperties.getInstance().default_pair = getItem(position).pair;
		InAppProperties.getInstance().requireSignalsUpdate = true;
		InAppProperties.getInstance().openedSignalsFromPairs = true;
		mViewPager.setCurrentItem(1, true);
	}
	
	// copy of the list with the element inserted before the given index
	private static ArrayList<PairObject> insertArrayList(PairObject element, ArrayList<PairObject> original, int position) {
        // Inserts the element once, before the original's index position. Example: [A,B,C,D] with
        // position 2 gives [A,B,X,C,D]; with only [A,B] the check never sees size 2 inside the
        // loop, so nothing is inserted.
        ArrayList<PairObject> arr = new ArrayList<>();
        int offset = 0;
        for (PairObject e : original) {
            if (arr.size() - offset == position) {
                arr.add(element);
                offset = 1;
            }
            arr.add(e);
        }
        return arr;
    }

	private void hideRecommendationBlock(View view, int position, int state) {
		// NO_POSITION: the row is already being removed by an earlier tap.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		// The flag is cleared before the notifications, so the rows rebound at position 2 and
		// later are typed as pairs.
		InAppProperties.getInstance().displayRecommendedBlockInList = false;
		PairsObjectList.remove(position);
		notifyItemRemoved(position);
		// Rebinds every row from the removed index on, since each later row moved up by one.
		notifyItemRangeChanged(position, PairsObjectList.size());

		// Persists the outcome; every caller in this adapter passes 1.
		new PreferencesManager(view.getContext()).setRecommendedStatus(state);
	}
	
	@Override
	public void onBindViewHolder(final TGViewHolder holder, int position) {
		// The type is read with the position argument, as the item below is.
		int viewType = getItemViewType(position);

		switch (viewType) {
			case VIEW_TYPE_PAIR:
				// set background color here
				holder.mElementRelativeLayout.setBackgroundColor(cellBGcolor);

				// set text color here
				holder.mTextPair.setTextColor(textColor);

				// events (short press and long press)
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read when the tap happens rather than captured at bind
						// time, because removing the prompt row shifts later rows.
						tapOnRecyclerViewElement(v, holder.getAdapterPosition());
					}
				});

				holder.view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						tapOnRecyclerViewElement(v, holder.getAdapterPosition());
						return true;
					}
				});
					   
				// Holders are recycled, and most branches below set only some of the three images,
				// so all are cleared first to drop the previous row's flags.
				holder.mFlagBehind.setImageDrawable(null);
				holder.mFlagFront.setImageDrawable(null);
				holder.mBigPic.setImageDrawable(null);
	
				PairObject pairObject = getItem(position);
				// Example: "EUR/USD" splits at the first slash into "eur" and "usd", giving the
				// drawable names flag_eur and flag_usd.
				int slashPosition = pairObject.pair.indexOf("/");

				if(slashPosition != -1) { // ordinary pair
					String f1 = pairObject.pair.substring(0, slashPosition).toLowerCase();
					String f2 = pairObject.pair.substring(slashPosition + 1).toLowerCase();

					// change btc logo on more nice
					if (f1.equals("btc")) {
						if (InAppProperties.getInstance().nightMode) {
							f1 = "btc_night";
						} else {
							f1 = "btc_day";
						}
					}
					if (f2.equals("btc")) {
						if (InAppProperties.getInstance().nightMode) {
							f2 = "btc_night";
						} else {
							f2 = "btc_day";
						}
					}

					// change xai logo on more nice
					if (f1.equals("xai")) {
						if (InAppProperties.getInstance().nightMode) {
							f1 = "xai_night";
						} else {
							f1 = "xai_day";
						}
					}
					if (f2.equals("xai")) {
						if (InAppProperties.getInstance().nightMode) {
							f2 = "xai_night";
						} else {
							f2 = "xai_day";
						}
					}

					// the "try" flag resource is named with a trailing underscore
					if(f1.equals("try"))
						f1 = "try_";
					if(f2.equals("try"))
						f2 = "try_";

					// Names are lowercased first, so a side written "USD_" also maps to the usd
					// flag.
					if(f1.equals("usd_"))
						f1 = "usd";
					if(f2.equals("usd_"))
						f2 = "usd";

					// metal
					if(ConfigData.PAIRS_METALS.contains(f1) || ConfigData.PAIRS_METALS.contains(f2)) {
						holder.mBigPic.setImageResource(R.drawable.default_pair_pic);
					} else {
						try	{
							// The name is looked up by string at runtime, so a flag drawable
							// without a matching flag_<side> name is not found: getIdentifier then
							// gives 0, and the default picture is shown.
							int resID = holder.view.getContext().getResources().getIdentifier("flag_" + f1 , "drawable", "com.lorderex.signalsplatform");
							// getIdentifier reports a miss as 0 rather than throwing, so the miss
							// is turned into an exception to reach the fallback below.
							if (resID == 0) throw new Resources.NotFoundException("flag_" + f1);
							holder.mFlagBehind.setImageResource(resID);
							
							resID = holder.view.getContext().getResources().getIdentifier("flag_" + f2 , "drawable", "com.lorderex.signalsplatform");
							if (resID == 0) throw new Resources.NotFoundException("flag_" + f2);
							holder.mFlagFront.setImageResource(resID);
						} catch (Exception e) {
							// Logs and reports the miss, then shows the default picture. If only
							// the second name failed, the behind flag has already been set and
							// stays visible as well.
							FirebaseCrash.logcat(Log.ERROR, "setFlagImage", e.getMessage());
							FirebaseCrash.report(e);

							holder.mBigPic.setImageResource(R.drawable.default_pair_pic);
						}
					}
				} else { // indexes or stocks
					// Names without a slash are matched by exact, case-sensitive string; anything
					// unlisted gets the default picture.
					if(pairObject.pair.equals("FTSE")) {
						holder.mBigPic.setImageResource(R.drawable.flag_gbp);
					}
					else if(pairObject.pair.equals("FDAX")) {
						holder.mBigPic.setImageResource(R.drawable.flag_dem);
					}
					else if(pairObject.pair.equals("SX5E")) {
						holder.mBigPic.setImageResource(R.drawable.flag_eur);
					}
					else if(pairObject.pair.equals("SPX")) {
						holder.mBigPic.setImageResource(R.drawable.flag_usd);
					}
					else if(pairObject.pair.equals("YM(DOW JONES)")) {
						holder.mBigPic.setImageResource(R.drawable.flag_usd);
					}
					else if(pairObject.pair.equals("CAC")) {
						holder.mBigPic.setImageResource(R.drawable.flag_frf);
					}
					else if(pairObject.pair.equals("NQ")) { // usd
						holder.mBigPic.setImageResource(R.drawable.flag_usd);
					}
					else if(pairObject.pair.equals("ASX200")) {
						holder.mBigPic.setImageResource(R.drawable.flag_aud);
					}
					else if(pairObject.pair.equals("SWISS20")) {
						holder.mBigPic.setImageResource(R.drawable.flag_chf);
					}
					else if(pairObject.pair.equals("NED25")) {
						holder.mBigPic.setImageResource(R.drawable.flag_ned);
					}
					else if(pairObject.pair.equals("IBEX35")) {
						holder.mBigPic.setImageResource(R.drawable.flag_eur);
					}
					else if(pairObject.pair.equals("NI225")) {
						holder.mBigPic.setImageResource(R.drawable.flag_jpy);
					}
					else if(pairObject.pair.equals("BMW")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_bmw_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_bmw);
						}
					}
					else if(pairObject.pair.equals("Hugo Boss AG")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_boss_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_boss);
						}
					}
					else if(pairObject.pair.equals("Volkswagen AG")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_vow_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_vow);
						}
					}
					else if(pairObject.pair.equals("Adidas AG")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_adidas_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_adidas);
						}
					}
					else if(pairObject.pair.equals("Visa Inc.")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_visa_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_visa);
						}
					}
					else if (pairObject.pair.equals("Alibaba Group Holding Ltd.")) {
						holder.mBigPic.setImageResource(R.drawable.flag_alibaba);
					}
					else if (pairObject.pair.equals("Boeing Co.")) {
						holder.mBigPic.setImageResource(R.drawable.flag_boeing);
					}
					else if (pairObject.pair.equals("Tesla Inc.")) {
						holder.mBigPic.setImageResource(R.drawable.flag_tesla);
					}
					else if (pairObject.pair.equals("Google Inc.")) {
						holder.mBigPic.setImageResource(R.drawable.flag_google);
					}
					else if (pairObject.pair.equals("Facebook Inc.")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_facebook_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_facebook);
						}
					}
					else if (pairObject.pair.equals("Apple Inc.")) {
						if (InAppProperties.getInstance().nightMode) {
							holder.mBigPic.setImageResource(R.drawable.flag_apple_night);
						} else {
							holder.mBigPic.setImageResource(R.drawable.flag_apple);
						}
					}
					// default
					else {
						holder.mBigPic.setImageResource(R.drawable.default_pair_pic);
					}
				}
		
				holder.mTextPair.setText(pairObject.pair);
				holder.mTextTime.setText(pairObject.time);
	
				holder.mArrow.setImageDrawable(null);
				
				// Direction code: 0 is sell with a down arrow, 1 is buy with an up arrow, any
				// other value is neutral with the theme text color and the wait image.
				if(pairObject.color == 0) {
					holder.mArrow.setImageResource(R.drawable.arrow_down);
					holder.mTextAction.setTextColor(ContextCompat.getColor(context,R.color.colorRedArrow));
					holder.mTextAction.setText(context.getString(R.string.pair_action_sell));
				} else if(pairObject.color == 1) {
					holder.mArrow.setImageResource(R.drawable.arrow_up);
					holder.mTextAction.setTextColor(ContextCompat.getColor(context,R.color.colorGreenArrow));
					holder.mTextAction.setText(context.getString(R.string.pair_action_buy));
				} else {
					holder.mTextAction.setTextColor(textColor);
					holder.mArrow.setImageDrawable(waitImage);
					holder.mTextAction.setText(context.getString(R.string.pair_action_neutral));
				}

			break;

				case VIEW_TYPE_RECOMMENDED:

					// yes
					holder.mRecommendedYesBlock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Yes at stage 1 moves to the rating question (stage 3); at stage 3 it
							// opens the store page; at stage 2 it shows the bad message. Every
							// branch except stage 1 removes the block.
							switch (recommended_step) {
								case 1:
									// Only the texts of this holder change; the stage itself is
									// kept in the adapter field.
									recommended_step = 3;

									holder.mRecommendedTitle.setText(v.getResources().getString(R.string.do_you_want_rate_this_app));
									holder.mRecommendedYesBlock.setText(v.getResources().getString(R.string.dialog_yes_ofc));
									holder.mRecommendedNoBlock.setText(v.getResources().getString(R.string.dialog_no_thx));

									break;

								case 2:
									Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.dialog_bad_message), Toast.LENGTH_LONG).show();
									hideRecommendationBlock(v, holder.getAdapterPosition(), 1);
									break;

								case 3:
									// The market: scheme needs an installed app to handle it; when
									// none is found, the same listing is opened through the web
									// URL.
									try {
										v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("market://details?id=com.lorderex.signalsplatform")));
									} catch (ActivityNotFoundException anfe) {
										v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("https://play.google.com/store/apps/details?id=com.lorderex.signalsplatform")));
									}

									Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.dialog_good_message), Toast.LENGTH_LONG).show();
									hideRecommendationBlock(v, holder.getAdapterPosition(), 1);
									break;

								default:
									hideRecommendationBlock(v, holder.getAdapterPosition(), 1);
									break;
							}
						}
					});

					// no
					holder.mRecommendedNoBlock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No at stage 1 moves to the feedback question (stage 2); at stage 2
							// or 3 it shows the bad message and removes the block.
							switch (recommended_step) {
								case 1:
									recommended_step = 2;

									holder.mRecommendedTitle.setText(v.getResources().getString(R.string.do_you_want_feedback_this_app));
									holder.mRecommendedYesBlock.setText(v.getResources().getString(R.string.dialog_yes_ofc));
									holder.mRecommendedNoBlock.setText(v.getResources().getString(R.string.dialog_no_thx));
									break;

								case 2:
								case 3:
									Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.dialog_bad_message), Toast.LENGTH_LONG).show();
									hideRecommendationBlock(v, holder.getAdapterPosition(), 1);
									break;

								default:
									hideRecommendationBlock(v, holder.getAdapterPosition(), 1);
									break;
							}
						}
					});

					break;
		}
	}
}
