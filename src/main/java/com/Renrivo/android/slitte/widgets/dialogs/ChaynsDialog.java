/*
 * Builds a themed dialog from values that its setters store: a title and a message, up to two
 * buttons, each with text, an icon, an icon colour, a click listener and an optional auto-close
 * time, plus an optional extra view and a ColorManager. The setters only record values. onCreate,
 * which Dialog runs when the dialog is first created or shown, reads them all to inflate the
 * layout, colour it, show or hide each part and start any countdown. So every setter must be
 * called before the first show. A button click or the end of its countdown dismisses the dialog,
 * and dismiss cancels both countdowns.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.R;

public class ChaynsDialog extends Dialog{
    //region Variables
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 0;
    public static final int BUTTON_CANCEL = -1;

    private String m_title;
    private String m_message;
    /**
     * Protected so subclasses can read and preset button settings before onCreate turns them into
     * views.
     */
    protected String m_PositiveText;
    protected String m_PositiveIcon;
    protected String m_PositiveIconColor;
    protected String m_NegativeText;
    protected String m_NegativeIcon;
    protected String m_NegativeIconColor;
    protected View.OnClickListener m_PositiveClickListener;
    protected View.OnClickListener m_NegativeClickListener;

    /**
     * Seconds before the button fires by itself; 0 or less means no countdown and no " (n Sek.)"
     * suffix on the label.
     */
    protected int m_positiveCloseTime;
    protected int m_negativeCloseTime;
    /**
     * Created in onCreate only when the matching close time is positive, and kept so dismiss can
     * cancel it.
     */
    private CountDownTimer m_positiveCountDown;
    private CountDownTimer m_negativeCountDown;

    /**
     * A non-empty text title or message wins over its ID; the -1 default, or any value up to 0,
     * counts as no resource.
     */
    private int m_titleID = -1;
    private int m_messageID = -1;

    /**
     * Looked up in onCreate, so these fields and the button getters stay null until the dialog has
     * been created.
     */
    protected LinearLayout m_llChaynsDialogPositive;
    protected IconTextView m_itvChaynsDialogPositive;
    protected TextView m_tvChaynsDialogPositive;
    protected LinearLayout m_llChaynsDialogNegative;
    protected IconTextView m_itvChaynsDialogNegative;
    protected TextView m_tvChaynsDialogNegative;

    /**
     * Optional; when null, the layout's own colours stay for the background, texts and buttons.
     */
    private ColorManager m_colorManager;
    private View m_optionalContent;
    //endregion
    private int m_mainColor;

    public ChaynsDialog(Context context){
        super(context);
    }

    public ChaynsDialog(Context context, int theme){
        super(context, theme);
    }

    protected ChaynsDialog(Context context, boolean cancelable, OnCancelListener cancelListener){
        super(context, cancelable, cancelListener);
    }

//region override
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        super.onCreate(savedInstanceState);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set content view
        setContentView(R.layout.chayns_dialog);

        // set correct background
        if(getColorManager() != null) findViewById(android.R.id.content).setBackgroundColor(getColorManager().getDialogBackground());

        // Stretches the dialog window to the full screen width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Title
        final TextView tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);
        // Non-empty text is parsed as HTML, so tags such as <b> render as styling instead of
        // appearing literally.
        if(m_title != null && !m_title.isEmpty()){
            tvChaynsDialogTitle.setVisibility(View.VISIBLE);
            tvChaynsDialogTitle.setText(Html.fromHtml(m_title));
        } else{
            // Resource IDs are positive, so the -1 default or 0 leaves the title hidden.
            if(m_titleID > 0){
                tvChaynsDialogTitle.setVisibility(View.VISIBLE);
                tvChaynsDialogTitle.setText(m_titleID);
            } else{
                tvChaynsDialogTitle.setVisibility(View.GONE);
            }
        }

        // Message
        TextView tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);


        if(getColorManager() != null){
            tvChaynsDialogTitle.setTextColor(getColorManager().getTitle());
            tvChaynsDialogMessage.setTextColor(getColorManager().getBodyText());
        }
        if(m_message != null && !m_message.isEmpty()){
            tvChaynsDialogMessage.setVisibility(View.VISIBLE);
            tvChaynsDialogMessage.setText(Html.fromHtml(m_message));
        } else{
            if(m_messageID > 0){
                tvChaynsDialogMessage.setVisibility(View.VISIBLE);
                tvChaynsDialogMessage.setText(m_messageID);
            } else{
                tvChaynsDialogMessage.setVisibility(View.GONE);
            }
        }

        final LinearLayout llChaynsDialogButtonContainer = (LinearLayout) findViewById(R.id.llChaynsDialogButtonContainer);
        // Positive
        m_llChaynsDialogPositive = (LinearLayout) findViewById(R.id.llChaynsDialogPositive);

        // Button background color
        StateListDrawable stateListDrawablePositive = null;
        StateListDrawable stateListDrawableNegative = null;
        // Each button gets its own state list. The first entry that matches the view's state wins,
        // so a pressed, selected or disabled button shows the inactive colour and only an enabled,
        // idle one shows the active colour.
        if(getColorManager() != null){
            stateListDrawablePositive = new StateListDrawable();
            stateListDrawablePositive.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawablePositive.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawablePositive.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawablePositive.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(getColorManager().getDialogButtonBackgroundActive()));

            stateListDrawableNegative = new StateListDrawable();
            stateListDrawableNegative.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawableNegative.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawableNegative.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(getColorManager().getDialogButtonBackgroundInActive()));
            stateListDrawableNegative.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(getColorManager().getDialogButtonBackgroundActive()));
        }

        if(stateListDrawablePositive != null) m_llChaynsDialogPositive.setBackground(stateListDrawablePositive);
        m_itvChaynsDialogPositive = (IconTextView) m_llChaynsDialogPositive.findViewById(R.id.itvChaynsDialogPositive);
        m_tvChaynsDialogPositive = (TextView) m_llChaynsDialogPositive.findViewById(R.id.tvChaynsDialogPositive);

        // Button color
        if(getColorManager() != null){
            m_itvChaynsDialogPositive.setTextColor(getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogPositive.setTextColor(getColorManager().getDialogButtonText());
        }

        // Text, Icon or Visibility of Positive Button
        if((m_PositiveText != null && !m_PositiveText.isEmpty()) || (m_PositiveIcon != null && !m_PositiveIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_PositiveIcon))){
            if(m_PositiveText != null && !m_PositiveText.isEmpty()){
                // With text "OK" and a close time of 5, the label starts as "OK (5 Sek.)" until
                // the timer's ticks rewrite it.
                m_tvChaynsDialogPositive.setText(m_PositiveText+(m_positiveCloseTime > 0 ? " ("+m_positiveCloseTime+" Sek.)" : ""));
                m_tvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }
            if(m_PositiveIcon != null && !m_PositiveIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_PositiveIcon)){
                m_itvChaynsDialogPositive.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_PositiveIcon));
                // Parsed with Color.parseColor, which throws IllegalArgumentException for a string
                // it can't read. It is set after the ColorManager icon colour, so it overrides
                // that colour.
                if(m_PositiveIconColor != null) m_itvChaynsDialogPositive.setTextColor(Color.parseColor(m_PositiveIconColor));
                m_itvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }

            // Button action
            m_llChaynsDialogPositive.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Dismissing first also cancels both countdowns through the dismiss override;
                    // the caller's listener, if any, then runs with the clicked view.
                    ChaynsDialog.this.dismiss();
                    if(m_PositiveClickListener != null) m_PositiveClickListener.onClick(v);
                }
            });

            if(m_positiveCloseTime > 0){
                // Runs one second longer than the close time and ticks each second. For 5 it lasts
                // 6000 ms, and each tick shows the remaining whole seconds as
                // millisUntilFinished/1000.
                m_positiveCountDown = new CountDownTimer(((m_positiveCloseTime+1)*1000),1000){
                    @Override
                    public void onTick(long millisUntilFinished){
                        m_tvChaynsDialogPositive.setText(m_PositiveText+" ("+(millisUntilFinished/1000)+" Sek.)");
                    }

                    @Override
                    public void onFinish(){
                        ChaynsDialog.this.dismiss();
                        // callOnClick runs the listener set above, so the caller's positive
                        // listener fires just as it would on a manual tap.
                        m_llChaynsDialogPositive.callOnClick();
                    }
                };
                m_positiveCountDown.start();
            }
        } else{
            // A button with neither text nor a recognised icon is removed, and no listener or
            // timer is set up for it.
            m_llChaynsDialogPositive.setVisibility(View.GONE);
        }

        // Negative
        m_llChaynsDialogNegative = (LinearLayout) findViewById(R.id.llChaynsDialogNegative);
        // The negative button repeats the positive button's logic with its own fields, listener
        // and timer.
        if(stateListDrawableNegative != null) m_llChaynsDialogNegative.setBackground(stateListDrawableNegative);
        m_itvChaynsDialogNegative = (IconTextView) m_llChaynsDialogNegative.findViewById(R.id.itvChaynsDialogNegative);
        m_tvChaynsDialogNegative = (TextView) m_llChaynsDialogNegative.findViewById(R.id.tvChaynsDialogNegative);

        // Button color
        if(getColorManager() != null){
            m_itvChaynsDialogNegative.setTextColor(getColorManager().getDialogButtonIcon());
            m_tvChaynsDialogNegative.setTextColor(getColorManager().getDialogButtonText());
        }

        // Text, Icon or Visibility of Negative Button
        if((m_NegativeText != null && !m_NegativeText.isEmpty()) || (m_NegativeIcon != null && !m_NegativeIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_NegativeIcon))){
            if(m_NegativeText != null && !m_NegativeText.isEmpty()){
                m_tvChaynsDialogNegative.setText(m_NegativeText+(m_negativeCloseTime > 0 ? " ("+m_negativeCloseTime+" Sek.)" : ""));
                m_tvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }
            if(m_NegativeIcon != null && !m_NegativeIcon.isEmpty() && IconManager.getINSTANCE().isIcon(m_NegativeIcon)){
                m_itvChaynsDialogNegative.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_NegativeIcon));
                if(m_NegativeIconColor != null) m_itvChaynsDialogNegative.setTextColor(Color.parseColor(m_NegativeIconColor));
                m_itvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }

            // Button action
            m_llChaynsDialogNegative.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    ChaynsDialog.this.dismiss();
                    if(m_NegativeClickListener != null) m_NegativeClickListener.onClick(v);
                }
            });

            if(m_negativeCloseTime > 0){
                // Same timing as the positive timer: closeTime+1 seconds in total, with one tick
                // per second.
                m_negativeCountDown = new CountDownTimer(((m_negativeCloseTime+1)*1000),1000){
                    @Override
                    public void onTick(long millisUntilFinished){
                        m_tvChaynsDialogNegative.setText(m_NegativeText+" ("+(millisUntilFinished/1000)+" Sek.)");
                    }

                    @Override
                    public void onFinish(){
                        ChaynsDialog.this.dismiss();
                        // Fires the negative click handler, so the caller's negative listener runs
                        // as on a tap.
                        m_llChaynsDialogNegative.callOnClick();
                    }
                };
                m_negativeCountDown.start();
            }
        } else{
            m_llChaynsDialogNegative.setVisibility(View.GONE);
        }

        // if both buttons are gone, hide the button container
        if(m_llChaynsDialogPositive.getVisibility() == View.GONE && m_llChaynsDialogNegative.getVisibility() == View.GONE){
            ((RelativeLayout) findViewById(R.id.rlChaynsDialogContent)).setPadding(0, 0, 0, 50);
            // With no buttons left, the bottom padding of 50 pixels set just above takes the place
            // of the button area.
            llChaynsDialogButtonContainer.setVisibility(View.GONE);
        }

        // All widgets to correct size
        setOnShowListener(new OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog){
                if(m_llChaynsDialogNegative != null && m_llChaynsDialogPositive != null){

                    // Widths are known only after layout, so the buttons are evened out once the
                    // dialog is shown. A width of 0, from a button that is gone or not yet
                    // measured, leaves both unchanged.
                    int buttonWidthNegative = m_llChaynsDialogNegative.getWidth();
                    int buttonWidthPositive = m_llChaynsDialogPositive.getWidth();

                    // Only if width was generated
                    if(buttonWidthNegative != 0 && buttonWidthPositive != 0){
                        // Set all width to wider one
                        if(buttonWidthPositive > buttonWidthNegative){
                            // The narrower negative button is widened to match, e.g. positive 300
                            // and negative 200 set the negative width to 300.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogNegative.getLayoutParams();
                            layoutParams.width = buttonWidthPositive;
                            m_llChaynsDialogNegative.setLayoutParams(layoutParams);
                        } else if(buttonWidthPositive < buttonWidthNegative){
                            if(m_llChaynsDialogNegative.getVisibility() == View.VISIBLE){
                                // In the opposite case, and only while the negative button is
                                // visible, the negative button's layout params get the negative
                                // width and are assigned to the positive button.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_llChaynsDialogNegative.getLayoutParams();
                                layoutParams.width = buttonWidthNegative;
                                m_llChaynsDialogPositive.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }
        });

        // optional view
        if(m_optionalContent != null){
            // addView throws IllegalStateException if the view already has a parent, so a given
            // view can sit in only one dialog at a time.
            RelativeLayout rlChaynsDialogOptionalContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogOptionalContent);
            rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);
            rlChaynsDialogOptionalContent.addView(m_optionalContent);
        }
    }

    @Override
    public void dismiss(){
        // Cancelling after super.dismiss stops a running countdown, so its onFinish can't fire a
        // click after the dialog has closed another way, e.g. through cancel on a back press.
        super.dismiss();
        if(m_positiveCountDown != null) m_positiveCountDown.cancel();
        if(m_negativeCountDown != null) m_negativeCountDown.cancel();
    }
//endregion

//region public
    public void setTitle(String title){
        // Only stored; onCreate shows it, so calls made after the dialog has been created change
        // nothing on screen.
        m_title = title;
    }

    @Override
    public void setTitle(int titleId){
        // Overrides Dialog.setTitle(int) to store the ID for the custom title view, since
        // FEATURE_NO_TITLE removes the window title.
        m_titleID = titleId;
    }

    public void setMessage(String message){
        m_message = message;
    }

    public void setMessage(int messageID){
        m_messageID = messageID;
    }

    public void setPositiveButton(String text){
        m_PositiveText = text;
    }

    public void setPositiveIcon(String icon){
        m_PositiveIcon = icon;
    }

    public void setPositiveIconColor(String iconColor){
        m_PositiveIconColor = iconColor;
    }

    public void setPositiveButton(String text, View.OnClickListener clickListener){
        // Sets text and listener together; the listener runs after dismiss, on a tap or when the
        // close time runs out.
        m_PositiveText = text;
        m_PositiveClickListener = clickListener;
    }

    public void setColorManager(ColorManager instance){
        m_colorManager = instance;
    }

    /**
     * Null unless setColorManager was called, which turns off every custom colour in onCreate.
     */
    protected ColorManager getColorManager(){return m_colorManager;}

    public void setNegativeButton(String text){
        m_NegativeText = text;
    }

    public void setNegativeIcon(String icon){
        m_NegativeIcon = icon;
    }

    public void setNegativeIconColor(String iconColor){
        m_NegativeIconColor = iconColor;
    }

    public void setNegativeButton(String text, View.OnClickListener clickListener){
        m_NegativeText = text;
        m_NegativeClickListener = clickListener;
    }

    public void setView(View _optionalView){
        // Stored until onCreate adds it to the optional content area and makes that area visible.
        m_optionalContent = _optionalView;
    }

    /**
     * Returns null until onCreate has run.
     */
    public LinearLayout getPositiveButton(){return m_llChaynsDialogPositive;}

    public LinearLayout getNegativeButton(){return m_llChaynsDialogNegative;}

    public void setPositiveCloseTime(int closeTime){
        // Whole seconds; 0 or less turns off the positive timer and its label suffix.
        m_positiveCloseTime = closeTime;
    }

    public void setNegativeCloseTime(int closeTime){
        m_negativeCloseTime = closeTime;
    }
//endregion
}
