package com.garlador.mall.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlador.mall.R;

/**
 * Same as MultiTitleTextView but inflates multi_text_view_user. It reuses the MultiTitleTextView
 * styleable, so both views read the same attribute indices.
 */
public class MultiTitleTextViewUserTab extends LinearLayout{

    TextView titleView;
    TextView subtitleView;

    // Used to record the last values of the properties
    String mTitleText;
    String mSubTitleText;
    boolean mSubTitleVisible = false;
    Context mContext;

    TypedArray typedArray;


    public MultiTitleTextViewUserTab(Context context, AttributeSet attrs){
        super(context,attrs);
        setOrientation(LinearLayout.VERTICAL);
        // The inflated layout must contain textview_title and textview_subtitle, and it must be
        // attached before init() looks them up.
        LayoutInflater.from(context).inflate(R.layout.multi_text_view_user, this, true);

        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MultiTitleTextView,
                0, 0);

        try {
            // Retrieve the values from the TypedArray and store into
            // fields of this class: index 1 is the title, index 0 the subtitle.
            mTitleText = a.getString(1);
            mSubTitleText = a.getString(0);
        } finally {
            // Recycling in finally releases the TypedArray even when reading throws. The values
            // are already copied.
            a.recycle();
        }
        if (mTitleText == null) {
            throw new RuntimeException("No title provided");
        }
        if (mSubTitleText == null) {
            throw new RuntimeException("No subtitle provided");
        }
        // Initialize the views
        init(mTitleText, mSubTitleText);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTitleTextView);
        // Index 2 controls subtitle visibility and defaults to false, which means GONE.
        // subtitleView must already be set by init().
        setSubTitleVisible(typedArray.getBoolean(2,false));
        typedArray.recycle();

    }

    private void init(String titleText, String subTitleText){
        titleView = (TextView) findViewById(R.id.textview_title);
        subtitleView = (TextView) findViewById(R.id.textview_subtitle);

        titleView.setText(titleText);
        subtitleView.setText(subTitleText);
    }

    /**
     * Set sub title visibility
     *
     * @param visibility Visible if true. Gone if false.
     */
    public void setSubTitleVisible(boolean visibility){
        mSubTitleVisible = visibility;
        subtitleView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public boolean isSubTitleVisibleVisible(){
        return mSubTitleVisible;
    }
    /**
     * Set the title of the view
     * @param s Title of the view
     */
    public void setTitle(CharSequence s) {
        // Stores the value internally
        mTitleText = s.toString();
        // Store in the TextView
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Return the title last stored by this view.
     *
     * @return The stored title text.
     */
    public String getTitle() {
        // Cannot be null after construction, because a null title throws in the constructor and
        // setTitle stores a non-null string.
        return mTitleText.toString();
    }
    /**
     * Set the subtitle of the view
     * @param s Subtitle of the view
     */
    public void setSubTitle(CharSequence s) {
        // Stores the value internally
        mSubTitleText = s.toString();
        // Store in the TextView
        if (subtitleView != null) {
            subtitleView.setText(s);
        }
    }

}
