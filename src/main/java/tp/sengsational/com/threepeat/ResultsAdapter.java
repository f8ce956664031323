/*
 * Shows one row per OrpResults entry in a RecyclerView, turning its growth figures into signed
 * percentages, up or down arrows, colours and a sentiment face. onCreateViewHolder inflates the
 * item_result layout and ViewHolder looks up its subviews once, so that onBindViewHolder only sets
 * text, images and colour filters. onBindViewHolder reads five floats from the entry at the given
 * position and writes them to the holder's views, but only for entries that are not the first
 * year. The adapter keeps the caller's list by reference, so getItemCount follows whatever that
 * list holds when it is asked.
 */
package tp.sengsational.com.threepeat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

    private static final String TAG = ResultsAdapter.class.getSimpleName();
    /**
     * Percent pattern: the value is multiplied by 100 and shown with no decimals, so 0.05 becomes
     * "5%" and 0.123 becomes "12%".
     */
    public static final DecimalFormat DFP = new DecimalFormat("0%");
    /**
     * The dollar sign and K are literal text around a whole number, so 45.4 formats as "$45K"; the
     * value is not divided by a thousand here.
     */
    public static final DecimalFormat DFK = new DecimalFormat("$0K");
    /**
     * Holds the view most recently inflated by onCreateViewHolder; each new holder replaces it.
     */
    private View mResultView;
    private ArrayList<OrpResults> mOrpResultsList;
    /**
     * Set by the constructor, then replaced by the parent's context every time onCreateViewHolder
     * runs.
     */
    private Context mContext;


    /**
     * Stores the list itself rather than a copy, so changes the caller makes to it show up in
     * getItemCount and binding.
     */
    public ResultsAdapter(Context context, ArrayList<OrpResults> results) {
        mOrpResultsList = results;
        mContext = context;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView pmInvCum, pmInvYear, pmSpCum, pmSpYear, pcInvCum, pcInvYear, pcSpCum, pcSpYear,
                dlSpYear, txInvCum, txSpYear, txInvYear, txSpHead, txSpStart;
        /**
         * The pm views hold the sign, the pc views the unsigned percent, and the ic views the
         * arrow and the face; each figure is split across these so sign and colour can be set
         * apart from the magnitude.
         */
        public ImageView icInvCum, icInvYear, icSpCum, icSpYear, icSmiley;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            // Every lookup below depends on ids from item_result; a missing id would leave that
            // field null and fail later in binding.
            txSpHead = (TextView)itemView.findViewById(R.id.r_item_spend_heading);

            // End Of Investment Year - Growth Of Investment
            pmInvCum = (TextView)itemView.findViewById(R.id.r_pm_invcum); // Plus or Minus
            pmInvYear = (TextView)itemView.findViewById(R.id.r_pm_invyear); // Plus or Minus
            pmSpCum = (TextView)itemView.findViewById(R.id.r_pm_spcum); // Plus or Minus
            pmSpYear = (TextView)itemView.findViewById(R.id.r_pm_spyear); // Plus or Minus

            pcInvCum = (TextView)itemView.findViewById(R.id.r_pc_invcum); // Percent
            pcInvYear = (TextView)itemView.findViewById(R.id.r_pc_invyear); // Percent
            pcSpCum = (TextView)itemView.findViewById(R.id.r_pc_spcum); // Percent
            pcSpYear = (TextView)itemView.findViewById(R.id.r_pc_spyear); // Percent
            dlSpYear = (TextView)itemView.findViewById(R.id.r_dl_spyear); // Dollar

            txInvCum = (TextView)itemView.findViewById(R.id.r_tx_invcum);
            txSpYear = (TextView)itemView.findViewById(R.id.r_tx_spyear); // OVER/UNDER Last Year
            txInvYear = (TextView)itemView.findViewById(R.id.r_tx_invyear);
            txSpStart = (TextView)itemView.findViewById(R.id.r_tx_spstart);

            icInvCum = (ImageView)itemView.findViewById(R.id.r_ic_invcum);
            icInvYear = (ImageView)itemView.findViewById(R.id.r_ic_invyear);
            icSpCum = (ImageView)itemView.findViewById(R.id.r_ic_spcum); // Image
            icSpYear = (ImageView)itemView.findViewById(R.id.r_ic_spyear);

            icSmiley = (ImageView)itemView.findViewById(R.id.r_ic_smiley); // Image

        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v(TAG, ">>>>>>> onCreateViewHolder() ");

        // Get the context and inflate the custom layout
        mContext = parent.getContext();
        // Inflating with the parent's context lets the row pick up the parent's theme;
        // attachToRoot is false because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflate the custom layout
        mResultView = inflater.inflate(R.layout.item_result, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(mResultView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.v(TAG, ">>>>>>> onBindViewHolder <<<<<<<<<<<<<<<<<<<<");

        // The position comes from RecyclerView and must be below getItemCount, which is the same
        // list's size.
        OrpResults orpResults = mOrpResultsList.get(position);

        // Each figure starts at -1 so that, if a getter throws, the figures not yet read still
        // hold a value; -1 then displays as "-100%" in red with the very dissatisfied face.
        float invCGr = -1.0f , spCGr = -1.0f , invGr = -1.0f , spGr = -1.0f, spDL = -1.0f;
        try {
            invCGr = orpResults.getCumulativeInvestmentGrowth();
            spCGr = orpResults.getCumulativeSpendingGrowth();
            invGr = orpResults.getInvestmentGrowth();
            // Spending growth and the dollar figure are read through the WithLimit getters, while
            // the two cumulative figures and investment growth are not.
            spGr = orpResults.getSpendingGrowthWithLimit();
            spDL = orpResults.getPlanSpendDollarsWithLimit();
            Log.v(TAG, ">>>>>>> onBindViewHolder(" + position + ")"
                    + " Investment Growths: " + invCGr + ", " + invGr
                    + ", Spending Growths: " + spCGr + ", " + spGr);
        } catch (Exception e) {
            // The exception is only logged; binding goes on with whatever values were read before
            // the failure.
            Log.v(TAG, "Error in getting cumulative data. " + e.getMessage());
        }
        // For a first-year entry nothing is written, so the row shows whatever its views already
        // hold.
        if (!orpResults.isFirstYear()) { // No display on first year
            holder.txInvCum.setText("Since Start");
            holder.txSpHead.setText("AGE " + orpResults.mAge + " SPENDING");

            //Display Cumulative Investment Growths
            Log.v(TAG, "DISPLAY: Cumulative Investment for " + orpResults.mAge + ", " + invCGr);
            // The magnitude goes to the percent view and the sign to its own view. A value of
            // exactly 0 is not above 0, so it takes the "-" branch and shows "-0%" in gray.
            holder.pcInvCum.setText(DFP.format(Math.abs(invCGr)));
            if (invCGr > 0) {
                holder.pmInvCum.setText("+");
                holder.icInvCum.setImageResource(R.drawable.ic_ups);
                // Above 0.03 (3%) the figure is coloured; 0.03 itself and anything smaller stays
                // light gray. For example, 0.02 shows "+2%" in gray, while 0.05 shows "+5%" in
                // green.
                if (Math.abs(invCGr) > 0.03)  {
                    holder.pmInvCum.setTextColor(Color.GREEN);
                    holder.pcInvCum.setTextColor(Color.GREEN);
                    holder.icInvCum.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmInvCum.setTextColor(Color.LTGRAY);
                    holder.pcInvCum.setTextColor(Color.LTGRAY);
                    holder.icInvCum.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                holder.pmInvCum.setText("-");
                holder.icInvCum.setImageResource(R.drawable.ic_dwn);
                if (Math.abs(invCGr) > 0.03) {
                    holder.pmInvCum.setTextColor(Color.RED);
                    holder.pcInvCum.setTextColor(Color.RED);
                    holder.icInvCum.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmInvCum.setTextColor(Color.LTGRAY);
                    holder.pcInvCum.setTextColor(Color.LTGRAY);
                    holder.icInvCum.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }

            //Display Cumulative Spending Growths
            Log.v(TAG, "DISPLAY: Cumulative Spending for " + orpResults.mAge + ", " + spCGr);
            // Cumulative spending follows the same rules as cumulative investment: the sign picks
            // the arrow, and more than 3% either way picks green or red.
            holder.pcSpCum.setText(DFP.format(Math.abs(spCGr)));
            if (spCGr > 0) {
                holder.pmSpCum.setText("+");
                holder.icSpCum.setImageResource(R.drawable.ic_ups);
                if (Math.abs(spCGr) > 0.03)  {
                    holder.pmSpCum.setTextColor(Color.GREEN);
                    holder.pcSpCum.setTextColor(Color.GREEN);
                    holder.icSpCum.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmSpCum.setTextColor(Color.LTGRAY);
                    holder.pcSpCum.setTextColor(Color.LTGRAY);
                    holder.icSpCum.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                holder.pmSpCum.setText("-");
                holder.icSpCum.setImageResource(R.drawable.ic_dwn);
                if (Math.abs(spCGr) > 0.03) {
                    holder.pmSpCum.setTextColor(Color.RED);
                    holder.pcSpCum.setTextColor(Color.RED);
                    holder.icSpCum.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmSpCum.setTextColor(Color.LTGRAY);
                    holder.pcSpCum.setTextColor(Color.LTGRAY);
                    holder.icSpCum.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }

            // Year
            holder.pcInvYear.setText(DFP.format(Math.abs(invGr)));
            // The one-year investment figure uses the same sign and 3% rules. The gray filter set
            // just after each arrow is always replaced by the threshold branch that follows.
            Log.v(TAG, "DISPLAY: Investment Growth for " + orpResults.mAge + ", " + invGr);
            if (invGr > 0) {
                holder.pmInvYear.setText("+");
                holder.icInvYear.setImageResource(R.drawable.ic_ups);
                holder.icInvYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                if (Math.abs(invGr) > 0.03)  {
                    holder.pmInvYear.setTextColor(Color.GREEN);
                    holder.pcInvYear.setTextColor(Color.GREEN);
                    holder.icInvYear.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmInvYear.setTextColor(Color.LTGRAY);
                    holder.pcInvYear.setTextColor(Color.LTGRAY);
                    holder.icInvYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                holder.pmInvYear.setText("-");
                holder.icInvYear.setImageResource(R.drawable.ic_dwn);
                holder.icInvYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                if (Math.abs(invGr) > 0.03) {
                    holder.pmInvYear.setTextColor(Color.RED);
                    holder.pcInvYear.setTextColor(Color.RED);
                    holder.icInvYear.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmInvYear.setTextColor(Color.LTGRAY);
                    holder.pcInvYear.setTextColor(Color.LTGRAY);
                    holder.icInvYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }

            // One-year spending also sets the caption under the figure: OVER LAST YEAR when spGr
            // is above 0, UNDER LAST YEAR otherwise, including for exactly 0.
            holder.pcSpYear.setText(DFP.format(Math.abs(spGr)));
            Log.v(TAG, "DISPLAY: One Year Spending for " + orpResults.mAge + ", " + spGr);
            if (spGr > 0) {
                holder.pmSpYear.setText("+");
                holder.icSpYear.setImageResource(R.drawable.ic_ups);
                holder.txSpYear.setText("OVER LAST YEAR");
                if (Math.abs(spGr) > 0.03)  {
                    holder.pmSpYear.setTextColor(Color.GREEN);
                    holder.pcSpYear.setTextColor(Color.GREEN);
                    holder.icSpYear.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmSpYear.setTextColor(Color.LTGRAY);
                    holder.pcSpYear.setTextColor(Color.LTGRAY);
                    holder.icSpYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                holder.pmSpYear.setText("-");
                holder.icSpYear.setImageResource(R.drawable.ic_dwn);
                holder.icSpYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.txSpYear.setText("UNDER LAST YEAR");
                if (Math.abs(spGr) > 0.03) {
                    holder.pmSpYear.setTextColor(Color.RED);
                    holder.pcSpYear.setTextColor(Color.RED);
                    holder.icSpYear.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.pmSpYear.setTextColor(Color.LTGRAY);
                    holder.pcSpYear.setTextColor(Color.LTGRAY);
                    holder.icSpYear.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }

            // spGr picks one of five faces. Below -0.25 is very dissatisfied, below -0.10 is
            // dissatisfied, below 0.10 is neutral, below 0.25 is satisfied, and anything else is
            // very satisfied. Each bound belongs to the band above it, so spGr = -0.10 gives the
            // neutral face in gray.
            if (spGr < - 0.25) {
                holder.icSmiley.setImageResource(R.drawable.ic_sentiment_very_dissatisfied_black_24dp);
                holder.icSmiley.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            } else if (spGr < - 0.10) {
                holder.icSmiley.setImageResource(R.drawable.ic_sentiment_dissatisfied_black_24dp);
                holder.icSmiley.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            } else if (spGr < 0.10) {
                holder.icSmiley.setImageResource(R.drawable.ic_sentiment_neutral_black_24dp);
                holder.icSmiley.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            } else if (spGr < 0.25) {
                holder.icSmiley.setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
                holder.icSmiley.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.icSmiley.setImageResource(R.drawable.ic_sentiment_very_satisfied_black_24dp);
                holder.icSmiley.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
            }


            // spDL is formatted with DFK, so 38.6 shows as "$39K", and the -1 default shows as
            // "-$1K".
            holder.dlSpYear.setText(DFK.format(spDL));
        }
    }

    @Override
    public int getItemCount() {
        // Read on every call, so a list change only reaches the screen once RecyclerView is told
        // about it.
        return mOrpResultsList.size();
    }


}
