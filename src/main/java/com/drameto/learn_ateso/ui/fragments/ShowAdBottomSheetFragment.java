/*
 * Shows a bottom sheet with ad-watching instructions and three buttons: watch ad, why ads, and
 * cancel. The instruction text travels from newInstance through the fragment arguments, is read in
 * onCreate, and is put on screen in onCreateView. The host activity receives button clicks through
 * up to three callback interfaces, which it registers by implementing them. onAttach picks these
 * up before the view exists, so the click handlers find the listeners already set.
 */
package com.drameto.learn_ateso.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.drameto.learn_ateso.R;

public class ShowAdBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key, or the
     * instructions read back as null.
     */
    private static final String AD_INSTR = "adInstructions";
    private static final String TAG = ShowAdBottomSheetFragment.class.getSimpleName();
    private String mWatchAdInstructions;

    // widgets
    private TextView adInstructionsTv;
    private Button watchAdButton;
    private Button cancelButton;
    private MaterialButton whyAdsButton;

    /**
     * Stores the text in the fragment arguments rather than a field, so Android can restore it
     * when it recreates the fragment.
     */
    public static ShowAdBottomSheetFragment newInstance(String adInstructions) {
        ShowAdBottomSheetFragment fragment = new ShowAdBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(AD_INSTR, adInstructions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_ad_bottom_sheet,
                container, false);
        // The framework runs onCreate before onCreateView, so mWatchAdInstructions is already
        // filled when setUpWidgets sets the text.
        setUpWidgets(view);
        return view;
    }

    /**
     * Finds each widget by id and makes each button forward its click to its matching listener.
     * The null checks turn a button into a no-op when the host does not implement that interface.
     */
    private void setUpWidgets(View view){
        adInstructionsTv = view.findViewById(R.id.watch_ad_instructions);
        adInstructionsTv.setText(mWatchAdInstructions);

        watchAdButton = view.findViewById(R.id.watch_ad_button);
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (watchAdButtonClickListener != null) {
                    watchAdButtonClickListener.onWatchAdButtonClicked();
                }
            }
        });

        whyAdsButton = view.findViewById(R.id.why_ads_button);
        whyAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whyAdsButtonClickListener != null) {
                    whyAdsButtonClickListener.onWhyAdsButtonClicked();
                }
            }
        });

        cancelButton = view.findViewById(R.id.cancel_watch_ad_sheet);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelButtonClickListener != null) {
                    cancelButtonClickListener.onCancelButtonClicked();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Register the activity as listener for each of the three interfaces it implements
        if(context instanceof WatchAdButtonClickListener){
            watchAdButtonClickListener = (WatchAdButtonClickListener) context;
        }
        if (context instanceof WhyAdsButtonClickListener) {
            whyAdsButtonClickListener = (WhyAdsButtonClickListener) context;
        }
        if (context instanceof CancelButtonClickListener) {
            cancelButtonClickListener = (CancelButtonClickListener) context;
        }
        // Passes if the host implements at least one of the three. For example, a host
        // implementing only WatchAdButtonClickListener is accepted, and the why-ads and cancel
        // buttons then do nothing.
        if (!(context instanceof WatchAdButtonClickListener || context instanceof WhyAdsButtonClickListener
                || context instanceof CancelButtonClickListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement "
                    + "WhyAdsButtonClickListener or WatchAdButtonClickListener or CancelButtonClickListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built with the plain constructor instead of newInstance, there are
        // no arguments and the instruction text stays null.
        if(getArguments() != null){
            this.mWatchAdInstructions = getArguments().getString(AD_INSTR);
        }
    }

    /**
     * Each interface has one callback, so a host can take only the clicks it cares about.
     */
    public interface WhyAdsButtonClickListener{
        void onWhyAdsButtonClicked();
    }

    public interface WatchAdButtonClickListener{
        void onWatchAdButtonClicked();
    }

    public interface CancelButtonClickListener{
        void onCancelButtonClicked();
    }
    /**
     * Assigned only in onAttach; each stays null when the host lacks that interface.
     */
    private WhyAdsButtonClickListener whyAdsButtonClickListener;
    private WatchAdButtonClickListener watchAdButtonClickListener;
    private CancelButtonClickListener cancelButtonClickListener;
}
