/*
 * Feeds a paged list of events into RecyclerView rows and reports row taps to a listener.
 * DIFF_CALLBACK matches events by id and compares them with equals when the paging list changes.
 * Each bind sets the caption, a bold "Event Date" label followed by the reformatted date, and a
 * bold "Posted By" label followed by the poster's name. It then loads the event picture, sets the
 * row's activated state from selectedItems, attaches the click handler and chooses between a
 * circular avatar and a tinted placeholder. The listener gets the row's current position.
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
import com.drameto.learn_ateso.models.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventsAdapter extends PagedListAdapter<Event, EventsAdapter.ItemViewHolder> {
    private static final String LOG_TAG = EventsAdapter.class.getSimpleName();
    private Context context;
    private SparseBooleanArray selectedItems;
    private EventListAdapterListener listener;
    private LayoutInflater inflater;

    private SparseBooleanArray animationItemsIndex;


    /**
     * Events with the same id are treated as one row, so an edited event is updated in place.
     * equals decides whether that row is rebound.
     */
    private static DiffUtil.ItemCallback<Event> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Event>() {

                @Override
                public boolean areItemsTheSame(Event oldItem, Event newItem) {
                    return oldItem.getEvent_id() == newItem.getEvent_id();
                }

                @Override
                public boolean areContentsTheSame(@NonNull Event oldItem, @NonNull Event newItem) {
                    return oldItem.equals(newItem);
                }
            };

    /**
     * The context is kept for Glide requests and CircleTransform, and the listener receives tapped
     * positions.
     */
    public EventsAdapter(Context context, EventListAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.event_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // Reads the event at this position from the paged list currently submitted.
        Event event = getItem(position);
        // displaying text view data
        SpannableStringBuilder posted_by_str = new SpannableStringBuilder("Posted By: ");

        SpannableStringBuilder cs2 = new SpannableStringBuilder("Event Date: ");

        // Span to make text bold
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

        // make them bold
        posted_by_str.setSpan(bss, 0, posted_by_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cs2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, cs2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Neither format sets a time zone, so both use the device default: the clock time is only
        // reformatted, not shifted. For example, "14:05" becomes "02:05 PM". "aa" prints the same
        // marker as a single "a".
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        DateFormat outFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.ENGLISH);

        String output = null;

        // Setting the spannable itself keeps the bold label. The date is then appended as plain
        // text. With no date, or one that fails to parse, only the label is shown.
        holder.event_date.setText(cs2);
        if (event.getEvent_date() != null) {
            try {
                // parse(String) reads only as much text as the pattern needs, so a value carrying
                // trailing seconds, such as "14:05:30", still parses and the seconds are dropped.
                output = outFormat.format(inFormat.parse(event.getEvent_date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (output != null) {
                holder.event_date.append(output);
            }
        }

        holder.event_desc.setText(event.getName());
        // The bold label is set as a spannable first, then the name is appended after it as plain
        // text.
        holder.event_posted_by.setText(posted_by_str);
        holder.event_posted_by.append(event.getUser_name());
        try {
            // The picture name is appended to a fixed folder path. Only exceptions thrown while
            // the request is built reach this catch; Glide reports a failed download through its
            // own callbacks instead.
            Glide.with(context).load("https://appserver.example/learn_ateso/assets/images/event_pics/" + event.getImage())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                    )
                    .into(holder.eventImage);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Couldn't load event pic");
        }

        // Changing the selected item background
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Handling click events
        applyClickEvents(holder);

        // The avatar is set last, after the text and the event picture.
        applyProfilePicture(holder, event);
    }

    /**
     * The listener gets the row's position looked up at click time, so a row that moved since it
     * was bound reports where it is now. A row on its way out of the list reports nothing.
     */
    private void applyClickEvents(final ItemViewHolder holder) {
        holder.eventPostContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onEventRowClicked(position);
                }
            }
        });
    }


    /**
     * Same choice as in the article list: a downloaded circular picture when a name is present,
     * otherwise a tinted circle with a visible text badge.
     */
    private void applyProfilePicture(ItemViewHolder holder, Event event) {
        if (!TextUtils.isEmpty(event.getProfile_pic())) {
            Log.e(LOG_TAG, "Getting profile pic " + event.getProfile_pic());

            Glide.with(context).load("https://www.appserver.example/learn_ateso/assets/images/profile_pics/" + event.getProfile_pic())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .transform(new CircleTransform(context))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(holder.imgProfile);


            // Clears a tint left over from the placeholder branch on this recycled view, so the
            // photo isn't coloured by a previous event.
            holder.imgProfile.setColorFilter(null);
            holder.iconText.setVisibility(View.INVISIBLE);
        } else {
            // Cancel a picture load still running for this recycled view.
            Glide.with(context).clear(holder.imgProfile);
            holder.imgProfile.setImageResource(R.drawable.bg_circle);
            // The placeholder circle is tinted with the event's own colour.
            holder.imgProfile.setColorFilter(event.getColor());
            holder.iconText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each row's views once per inflated row so binds can reuse them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView event_desc;
        public TextView event_date;
        public TextView event_posted_by;
        public RelativeLayout eventPostContainer, iconContainer;
        public ImageView imgProfile, eventImage;
        public TextView iconText;


        public ItemViewHolder(View itemView) {
            super(itemView);
            event_desc = itemView.findViewById(R.id.event_caption_tv);
            event_date = itemView.findViewById(R.id.event_posted_on_tv);
            event_posted_by = itemView.findViewById(R.id.event_poster_tv);
            imgProfile = itemView.findViewById(R.id.event_icon_profile);
            eventImage = itemView.findViewById(R.id.event_pic_imageView);
            iconText = itemView.findViewById(R.id.event_icon_text);
            eventPostContainer = itemView.findViewById(R.id.event_post_container);

        }
    }

    /**
     * Implemented by the host screen, which maps the reported adapter position back to an event.
     */
    public interface EventListAdapterListener {
        void onEventRowClicked(int pos);
    }
}
