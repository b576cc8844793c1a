/*
 * Builds and shows a modal alert inside a caller-supplied root view. Builder inflates the alert
 * layout into that root, replacing any earlier alert, and fills title, message, buttons, images
 * and a checkbox either from an AlertPopupData bag or from its own chained setters. showPopup
 * reveals the popup's grandparent container and recolors the navigation bar; dismiss restores the
 * color, hides the container, fades the popup out and then notifies the dismiss listener. Button
 * taps run the matching callback and then dismiss, while cancel runs the negative callback before
 * dismissing, and any key event on the container cancels.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.StatusBarManager;
import com.motorola.camera.settings.ISetting;

public class AlertPopup extends Popup implements View.OnClickListener,
      View.OnKeyListener
{

   /**
    * Bag of optional alert content in which zero ids and null references mean "leave out";
    * backgroundAlpha starts at 255, fully opaque.
    */
   public static class AlertPopupData
   {
      public int message;
      public CharSequence messageText;
      public int title;
      private int positiveButtonText;
      private int negativeButtonText;
      private OnClickListener positiveCallback;
      private OnClickListener negativeCallback;
      private OnDismissListener mDismissListener;
      public int backgroundAlpha;
      public ISetting<Boolean> dismissFutureDialogSetting;
      public int animDrawable;
      public Drawable drawable;
      public View view;

      public AlertPopupData()
      {
         message = 0;
         messageText = null;
         title = 0;
         positiveButtonText = 0;
         negativeButtonText = 0;
         backgroundAlpha = 255;
         dismissFutureDialogSetting = null;
         animDrawable = 0;
         drawable = null;
         view = null;
      }

      public void setPositiveButton(final int id,
            final OnClickListener callback)
      {
         positiveCallback = callback;
         positiveButtonText = id;
      }

      public void setNegativeButton(final int id,
            final OnClickListener callback)
      {
         negativeCallback = callback;
         negativeButtonText = id;
      }

      public void setOnDismissListener(final OnDismissListener listener)
      {
         mDismissListener = listener;
      }

   }

   public static interface OnClickListener
   {
      void onClick(final AlertPopup dialog);
   }

   public static interface OnDismissListener
   {
      void onDismiss();
   }

   public static class Builder
   {
      private AlertPopup mPopup;

      /**
       * Removes any alert already in rootView so a new builder replaces it instead of stacking a
       * second one.
       */
      public Builder(final Context context, final ViewGroup rootView)
      {

         LayoutInflater inflater =
               (LayoutInflater) context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View oldView = rootView.findViewById(R.id.alert_popup_root);

         if (rootView != null)
            rootView.removeView(oldView);
         // Inflated with attachToRoot false and then added explicitly, so alertView is the
         // inflated view itself.
         View alertView = inflater.inflate(R.layout.alert_popup, rootView, false);
         rootView.addView(alertView);

         mPopup = (AlertPopup) rootView.findViewById(R.id.popup);
         // Must follow addView, because initializeParent reads the popup's grandparent, which
         // exists only once the layout is attached.
         mPopup.initializeParent();

         CameraApp app = CameraApp.getInstance();

         if (app.hasSoftTSB())
         {
            FrameLayout navBarSpacer = (FrameLayout) alertView.findViewById(R.id.navBarSpacer);
            ViewGroup.LayoutParams params = navBarSpacer.getLayoutParams();

            // The spacer takes the height the display size leaves out of the raw size, e.g. raw
            // 1920 and display 1794 give 126.
            params.height = app.getRawSize().y - app.getDisplaySize().y;
         }
      }

      /**
       * Copies only the fields that are set. A message id wins over messageText, a button appears
       * only when both its text id and callback are set, and if both animDrawable and drawable are
       * given the drawable is applied last and replaces the animation in the same ImageView.
       */
      public Builder setAlertPopupData(final AlertPopupData data)
      {

         if (data.message != 0)
            mPopup.setMessage(data.message);
         else if (data.messageText != null)
            mPopup.setMessage(data.messageText);

         if (data.title != 0)
            mPopup.setTitle(data.title);

         if ((data.positiveButtonText != 0) && (data.positiveCallback != null))
            mPopup.setPositiveButton(data.positiveButtonText,
                  data.positiveCallback);

         if ((data.negativeButtonText != 0) && (data.negativeCallback != null))
            mPopup.setNegativeButton(data.negativeButtonText,
                  data.negativeCallback);

         if (data.dismissFutureDialogSetting != null)
            mPopup.setDismissFutureDialogs(data.dismissFutureDialogSetting);
         if (data.view != null)
            mPopup.setAnimView(data.view);
         if (data.animDrawable != 0)
            mPopup.setDrawable(data.animDrawable);
         if (data.drawable != null)
            mPopup.setDrawable(data.drawable);
         // Alpha outside 0 to 255 is ignored and the layout background keeps its own alpha.
         if ((data.backgroundAlpha >= 0) && (data.backgroundAlpha <= 255))
            mPopup.setBackgroundAlpha(data.backgroundAlpha);
         if (data.mDismissListener != null)
            mPopup.setOnDismissListener(data.mDismissListener);

         return this;
      }

      public Builder setPositiveButton(final int id,
            final OnClickListener callback)
      {
         mPopup.setPositiveButton(id, callback);
         return this;
      }

      public Builder setNegativeButton(final int id,
            final OnClickListener callback)
      {
         mPopup.setNegativeButton(id, callback);
         return this;
      }

      public Builder setTitle(final int id)
      {
         mPopup.setTitle(id);
         return this;
      }

      public Builder setMessage(final int id)
      {
         mPopup.setMessage(id);
         return this;
      }

      public Builder setMessage(final CharSequence message)
      {
         mPopup.setMessage(message);
         return this;
      }

      public AlertPopup create()
      {
         return mPopup;
      }
   }

   /**
    * Set by the button setters and read by onClick and cancel; a button whose listener is null
    * does nothing when tapped.
    */
   private OnClickListener mPositiveClickListener;
   private OnClickListener mNegativeClickListener;
   private OnDismissListener mOnDismissListener;

   public AlertPopup(final Context context, final AttributeSet attrs)
   {
      super(context, attrs);
      // Taps on the popup card itself reach onClick with the popup id, which is ignored, so they
      // do not cancel the alert.
      setOnClickListener(this);
      setFocusable(true);
   }

   /**
    * Treats cancelling like pressing the negative button, then dismisses even when no negative
    * callback exists.
    */
   public void cancel()
   {
      if (mNegativeClickListener != null)
         mNegativeClickListener.onClick(this);
      dismiss();
   }

   @Override
   public void showPopup(final int orientation)
   {
      super.showPopup(orientation);

      // The grandparent is the container that initializeParent wired for keys; it must be made
      // visible here as well, because dismiss hides it.
      View view = (View) getParent().getParent();
      view.setVisibility(VISIBLE);

      StatusBarManager statusBar = new StatusBarManager();
      statusBar.setNavBarBackgroundColor(getContext(),
            getContext().getResources().getColor(R.color.dialog_status_bar_color));
   }

   @SuppressWarnings("deprecation")
   private void setBackgroundAlpha(final int value)
   {
      // Alpha runs from 0, transparent, to 255, opaque.
      LinearLayout layout = (LinearLayout) findViewById(R.id.alert_background);
      layout.getBackground().setAlpha(value);
   }

   private void setMessage(final int message)
   {
      TextView view = (TextView) findViewById(R.id.message);
      view.setText(message);
      view.setVisibility(View.VISIBLE);
   }

   private void setMessage(final CharSequence message)
   {
      TextView view = (TextView) findViewById(R.id.message);
      view.setText(message);
      // Makes links in a CharSequence message clickable; the resource-id overload does not set
      // this.
      view.setMovementMethod(LinkMovementMethod.getInstance());
      view.setVisibility(View.VISIBLE);
   }

   private void setTitle(final int title)
   {
      TextView view = (TextView) findViewById(R.id.alertTitle);
      view.setText(title);
      View titleTemplate = findViewById(R.id.title_template);
      titleTemplate.setVisibility(View.VISIBLE);

   }

   private void setPositiveButton(final int id,
         final OnClickListener positiveClickListener)
   {
      // The positive action uses button2 and the negative uses button1; onClick dispatches on
      // these same ids.
      Button button = (Button) findViewById(R.id.button2);
      button.setText(id);
      button.setVisibility(View.VISIBLE);
      button.setOnClickListener(this);
      mPositiveClickListener = positiveClickListener;
   }

   private void setDismissFutureDialogs(final ISetting<Boolean> setting)
   {
      if (setting != null)
      {
         CheckBox checkBox =
               (CheckBox) findViewById(R.id.dialog_dismiss_checkbox);
         checkBox
               .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
               {
                  @Override
                  public void onCheckedChanged(final CompoundButton checkBox,
                        final boolean isChecked)
                  {
                     // Writes the inverse of the box: checking it stores false and unchecking
                     // stores true.
                     setting.setValue(!isChecked);
                  }
               });
         checkBox.setVisibility(VISIBLE);
      }
   }

   private void setDrawable(final int id)
   {
      ImageView view = (ImageView) findViewById(R.id.dialog_drawable);

      AnimationDrawable drawable = (AnimationDrawable) CameraApp.getInstance().getResources().getDrawable(id);

      view.setImageDrawable(drawable);

      if(drawable instanceof AnimationDrawable)
         drawable.start();
      view.setVisibility(View.VISIBLE);

   }

   private void setDrawable(final Drawable drawable)
   {

      ImageView view = (ImageView) findViewById(R.id.dialog_drawable);
      view.setImageDrawable(drawable);
      view.setVisibility(View.VISIBLE);
   }

   private void setAnimView(final View view)
   {
      // A view can have only one parent, so it is detached from any earlier parent before being
      // added beside the drawable image.
      ViewGroup viewParent = (ViewGroup) view.getParent();
      if (viewParent != null)
      {
         viewParent.removeView(view);
      }
      ViewGroup parent =
            (ViewGroup) findViewById(R.id.dialog_drawable).getParent();
      parent.addView(view);
   }

   private void initializeParent()
   {
      // the key and click handling is done on the popup's grandparent view
      View parent = (View) getParent().getParent();
      // Only the key listener is set here; outside taps are not given a click handler.
      parent.setOnClickListener(null);
      parent.setOnKeyListener(this);
   }

   private void setNegativeButton(final int id,
         final OnClickListener negativeClickListener)
   {
      Button button = (Button) findViewById(R.id.button1);
      button.setText(id);
      button.setVisibility(View.VISIBLE);
      button.setOnClickListener(this);
      mNegativeClickListener = negativeClickListener;
   }

   private void setOnDismissListener(final OnDismissListener dismissListener)
   {
      mOnDismissListener = dismissListener;
   }

   /**
    * Restores the normal navigation bar color that showPopup replaced, hides the container, fades
    * the popup, and calls the dismiss listener last.
    */
   public void dismiss()
   {
      StatusBarManager statusBar = new StatusBarManager();
      statusBar.setNavBarBackgroundColor(getContext(),
                  getContext().getResources().getColor(R.color.status_bar_color));

      View view = (View) getParent().getParent();
      view.setVisibility(GONE);
      dismissPopup();
      if (mOnDismissListener != null)
         mOnDismissListener.onDismiss();
   }

   @Override
   public void onClick(final View v)
   {
      switch (v.getId())
      {
      // Without a callback the button neither acts nor dismisses the alert.
      case R.id.button1:
         if (mNegativeClickListener != null)
         {
            mNegativeClickListener.onClick(this);
            dismiss();
         }
         break;
      case R.id.button2:
         if (mPositiveClickListener != null)
         {
            mPositiveClickListener.onClick(this);
            dismiss();
         }
         break;
      case R.id.popup:
         break;
      // Any other view id cancels, running the negative callback and dismissing.
      default:
         cancel();
         break;
      }

   }

   @Override
   public boolean onKey(final View v, final int keyCode, final KeyEvent event)
   {
      // Every key event, pressed or released, cancels and is consumed, so no key passes through
      // while the alert is up.
      cancel();

      return true;
   }
}
