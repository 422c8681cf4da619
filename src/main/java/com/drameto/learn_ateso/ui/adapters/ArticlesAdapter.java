/*
 * Feeds a paged list of articles into RecyclerView rows and reports row taps to a listener
 * supplied at construction. The paging base class uses DIFF_CALLBACK to decide which rows change
 * when a new page list arrives. onCreateViewHolder inflates a row layout, and onBindViewHolder
 * fills it with the title, a bold "Posted On" label followed by the local posting time, and a bold
 * "Posted By" label followed by the poster's name. It then attaches the click handler and chooses
 * the avatar: a circular picture loaded with Glide when the article names one, otherwise a tinted
 * circle with a text badge.
 */
package com.drameto.learn_ateso.ui.adapters;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.helpers.CircleTransform;
import com.drameto.learn_ateso.models.Article;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ArticlesAdapter extends PagedListAdapter<Article, ArticlesAdapter.ItemViewHolder> {
    private static final String LOG_TAG = ArticlesAdapter.class.getSimpleName();
    private List<Article> articleList;
    private Context context;
    private SparseBooleanArray selectedItems;
    private ArticlesListAdapterListener listener;
    /**
     * Holds the item from the most recent onBindViewHolder call and is overwritten on every bind.
     */
    private Article article;
    private LayoutInflater inflater;

    private SparseBooleanArray animationItemsIndex;


    /**
     * Rows are matched by article id, so an article whose other fields changed is updated in place
     * rather than removed and reinserted. A matched row is rebound only when equals reports a
     * difference.
     */
    private static DiffUtil.ItemCallback<Article> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Article>() {

                @Override
                public boolean areItemsTheSame(Article oldItem, Article newItem) {
                    Log.e(LOG_TAG, "Article items are the same");
                    return oldItem.getArticle_id() == newItem.getArticle_id();
                }

                @Override
                public boolean areContentsTheSame(@NonNull Article oldItem, @NonNull Article newItem) {
                    Log.e(LOG_TAG, "Article old list == new list");
                    return oldItem.equals(newItem);
                }
            };

    /**
     * The context is kept for Glide requests and CircleTransform. The listener receives the
     * positions of tapped rows.
     */
    public ArticlesAdapter(Context context, ArticlesListAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.article_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // Reads the article at this position from the paged list currently submitted.
        article = getItem(position);
        Log.e(LOG_TAG, "Article status " + article);
        // displaying text view data
        SpannableStringBuilder cs = new SpannableStringBuilder("Posted By: ");

        SpannableStringBuilder cs2 = new SpannableStringBuilder("Posted On: ");

        // Span to make text bold
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

        // make them bold
        cs.setSpan(bss, 0, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second label gets its own StyleSpan object rather than sharing bss with the first
        // builder.
        cs2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, cs2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Stored times are read as UTC in the form "yyyy-MM-dd HH:mm:ss". For example, "08:30:00"
        // UTC shows as "11:30 AM" on a device set to UTC+3.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat outFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);

        // The device's zone is read on each bind, so a zone change shows up the next time a row is
        // bound.
        TimeZone tz = Calendar.getInstance().getTimeZone();

        String output = null;

        try {

            // A malformed or missing date throws here and is caught below. In that case output
            // stays null and only the label is shown.
            Date postedDate = inFormat.parse(article.getPosted_on());
            outFormat.setTimeZone(tz);

            // In the output pattern, "hh" is the 12-hour clock and "a" is the English AM/PM
            // marker.
            output = outFormat.format(postedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "Article title " + article.getName());
        holder.article_name.setText(article.getName());
        // Appending to the spannables keeps the labels bold.
        holder.article_posted_on.setText(output != null ? cs2.append(output) : cs2);
        // Fresh builders are made on each bind, so appending here never stacks names from earlier
        // binds. String.valueOf turns a null name into the text "null" rather than throwing.
        holder.article_posted_by.setText(cs.append(String.valueOf(article.getUser_name())));

        // Handling click events
        applyClickEvents(holder);

        applyProfilePicture(holder, article);
    }

    /**
     * The listener gets the row's position looked up at click time, so a row that moved since it
     * was bound reports where it is now. A row on its way out of the list reports nothing.
     */
    private void applyClickEvents(final ItemViewHolder holder) {
        holder.articleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onArticleRowClicked(position);
                }
            }
        });
    }


    /**
     * Chooses between a downloaded circular picture and a coloured placeholder. Each branch resets
     * whatever the other branch may have left on a recycled view.
     */
    private void applyProfilePicture(ItemViewHolder holder, Article article) {
        if (!TextUtils.isEmpty(article.getProfile_pic())) {
            Log.e(LOG_TAG, "Getting profile pic " + article.getProfile_pic());

            // The request shows a half-size thumbnail first, then cross-fades to the full image.
            // The image is fitted, then cut to a circle by CircleTransform. DiskCacheStrategy.ALL
            // keeps both the original and the transformed image on disk.
            Glide.with(context).load("https://appserver.example/learn_ateso/assets/images/profile_pics/" + article.getProfile_pic())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .transform(new CircleTransform(context))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(holder.imgProfile);


            // Removes the tint that the placeholder branch may have left on this recycled view;
            // otherwise the photo would show with the previous article's colour.
            holder.imgProfile.setColorFilter(null);
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            holder.iconText.setVisibility(View.INVISIBLE);
        } else {
            // Cancel a picture load still running for this recycled view.
            Glide.with(context).clear(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.bg_circle);
            // The placeholder circle is tinted with the article's own colour. The badge text
            // itself is not set in this adapter.
            holder.imgProfile.setColorFilter(article.getColor());
            holder.iconText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binds reuse them without
     * searching the view tree.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView article_name;
        public TextView article_posted_on, article_posted_by;
        public LinearLayout articleContainer;
        public ImageView imgProfile;
        public TextView iconText;
        public RelativeLayout iconContainer;


        public ItemViewHolder(View itemView) {
            super(itemView);
            article_name = itemView.findViewById(R.id.article_title);
            article_posted_on = itemView.findViewById(R.id.article_posted_on);
            article_posted_by = itemView.findViewById(R.id.article_posted_by);
            imgProfile = itemView.findViewById(R.id.icon_profile);
            iconText = itemView.findViewById(R.id.icon_text);
            articleContainer = itemView.findViewById(R.id.article_container);
            iconContainer = itemView.findViewById(R.id.article_icon_container);

        }
    }

    /**
     * Implemented by the host screen. It receives an adapter position and must resolve the item
     * itself.
     */
    public interface ArticlesListAdapterListener {
        void onArticleRowClicked(int pos);
    }
}
