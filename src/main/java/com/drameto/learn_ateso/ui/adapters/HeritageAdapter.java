/*
 * Binds a paged list of Heritage posts to RecyclerView rows. Each row shows a caption, a bold
 * "By:" label with the poster's name, and a bold "On:" label with the posting time converted to
 * the device's zone. It also shows a post picture and either a circular profile picture or a
 * tinted circle with a text icon. DIFF_CALLBACK lets the paging machinery decide which rows to
 * rebind. onBindViewHolder fills each holder and then hands off to applyProfilePicture and
 * applyClickEvents. Row clicks reach the listener given to the constructor as a position only.
 */
package com.drameto.learn_ateso.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.helpers.CircleTransform;
import com.drameto.learn_ateso.models.Heritage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HeritageAdapter extends PagedListAdapter<Heritage, HeritageAdapter.ItemViewHolder> {

    private static final String LOG_TAG = HeritageAdapter.class.getSimpleName();
    /**
     * Rows are matched by heritage id. So an item whose fields change keeps its row and is rebound
     * only when Heritage.equals reports a difference.
     */
    private static DiffUtil.ItemCallback<Heritage> DIFF_CALLBACK = new DiffUtil.ItemCallback<Heritage>() {
        @Override
        public boolean areItemsTheSame(Heritage oldItem, Heritage newItem) {
            return oldItem.getHeritage_id() == newItem.getHeritage_id();
        }

        @Override
        public boolean areContentsTheSame(Heritage oldItem, Heritage newItem) {
            return oldItem.equals(newItem);
        }
    };

    private LayoutInflater inflater;
    private Context context;
    private HeritageListAdapterListener listener;
    /**
     * Keyed by adapter position and read on every bind; positions never put in the array count as
     * not selected.
     */
    private SparseBooleanArray selectedItems;
    private SparseBooleanArray animationItemsIndex;

    public HeritageAdapter(Context context, HeritageListAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        this.selectedItems = new SparseBooleanArray();
        this.animationItemsIndex = new SparseBooleanArray();
    }

    public interface HeritageListAdapterListener {
        void onHeritageRowClicked(int position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.heritage_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final Heritage heritage = getItem(position);
        SpannableStringBuilder ssb = new SpannableStringBuilder("By: ");
        SpannableStringBuilder ssb2 = new SpannableStringBuilder("On: ");
        // The bold span covers only the four label characters, 0 to 4 of "By: ". Text appended
        // later falls outside it, because SPAN_EXCLUSIVE_EXCLUSIVE does not grow the span at its
        // end.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // posted_on is read as UTC in "yyyy-MM-dd HH:mm" form and shown in the device's time zone.
        // For example, "2018-09-24 10:00" on a UTC device becomes "Sep 24, 2018 10:00 AM".
        SimpleDateFormat dateInputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        dateInputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Formating Date / Time to "Sep 24, 2018 02:00 PM"
        SimpleDateFormat dateOutputFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.ENGLISH);
        // Read on every bind, so a change of device zone shows up the next time a row is bound.
        TimeZone timeZone = Calendar.getInstance().getTimeZone();

        Date value;
        // Stays null when posted_on fails to parse, and the catch below swallows that error. The
        // row then shows the bare "On: " label instead of a date.
        String startFormatted = null;
        try {
            value = dateInputFormatter.parse(heritage.getPosted_on());
            dateOutputFormatter.setTimeZone(timeZone);
            startFormatted = dateOutputFormatter.format(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        holder.heritage_caption.setText(heritage.getCaption());
        // setText replaces whatever a recycled view held before the append, so old dates and names
        // never pile up.
        holder.heritage_posted_on.setText(ssb2);
        if (startFormatted != null) {
            holder.heritage_posted_on.append(startFormatted);
        }
        holder.heritage_posted_by.setText(ssb);
        holder.heritage_posted_by.append(heritage.getUser_name());

        // Glide loads asynchronously, so this catch only sees errors raised while building the
        // request, not a failed download.
        try {
            Glide.with(context)
                    .load("https://assets.example/learn_ateso/assets/images/heritage_pics/" + heritage.getImage())
                    .into(holder.heritageImage);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Couldn't load heritage pic");
        }

        // Activated state comes from selectedItems and defaults to false for positions not in it.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // display profile image
        applyProfilePicture(holder, heritage);

        // apply click events
        applyClickEvents(holder);

    }

    /**
     * The listener gets the row's position looked up at click time, so a row that moved since it
     * was bound reports where it is now. A row on its way out of the list reports nothing.
     */
    private void applyClickEvents(final ItemViewHolder holder) {
        holder.heritagePostContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onHeritageRowClicked(position);
                }
            }
        });
    }

    /**
     * Both branches set the image, tint and icon visibility in full. A recycled holder may last
     * have taken the other branch, and any state left unset would carry over from that earlier
     * row.
     */
    private void applyProfilePicture(ItemViewHolder holder, Heritage post) {
        if (!TextUtils.isEmpty(post.getProfile_pic())) {
            Log.e(LOG_TAG, "Getting profile pic " + post.getProfile_pic());
            // A half-size thumbnail shows first and then cross-fades to the full image, cropped to
            // a circle. DiskCacheStrategy.ALL keeps both the original and the transformed image on
            // disk.
            Glide.with(context).load("https://www.assets.example/learn_ateso/assets/images/profile_pics/" + post.getProfile_pic())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenter()
                            .transform(new CircleTransform(context))
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.imgProfile);
            // Clears the tint the else branch may have left on this view, so the photo is not
            // coloured over.
            holder.imgProfile.setColorFilter(null);
            holder.iconText.setVisibility(View.INVISIBLE);
        } else {
            // Cancel a picture load still running for this recycled view.
            Glide.with(context).clear(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.bg_circle);
            // The post's colour tints the plain circle, which stands behind the visible icon text.
            holder.imgProfile.setColorFilter(post.getColor());
            holder.iconText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up each child view once, when the row is inflated, so binds reuse the references
     * instead of searching the layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView heritage_caption, heritage_posted_on, heritage_posted_by, iconText;
        public ImageView heritageImage, imgProfile;
        public RelativeLayout iconContainer, heritagePostContainer;

        public ItemViewHolder(View view) {
            super(view);
            heritage_caption = view.findViewById(R.id.heritage_caption_tv);
            heritage_posted_on = view.findViewById(R.id.heritage_posted_on_tv);
            heritage_posted_by = view.findViewById(R.id.heritage_poster_tv);
            imgProfile = view.findViewById(R.id.heritage_icon_profile);
            heritageImage = view.findViewById(R.id.heritage_pic_imageView);
            iconText = view.findViewById(R.id.heritage_icon_text);
            heritagePostContainer = view.findViewById(R.id.heritage_post_container);
        }
    }
}
