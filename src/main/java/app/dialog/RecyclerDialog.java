/*
 * Dialog that hosts a recycler view under a title, an optional subtitle and a divider, with the
 * bottom button hidden. The constructor stores the texts and calls initialize, which finds the
 * views and applies text and colours. It hides the subtitle view when no subtitle is given. The
 * shared RecyclerDialogFactory builds a dialog and shows it through
 * AppDialogs.callbacks.showWithOptions with the caller's flags. It then returns the dialog's
 * recycler view for the caller to fill.
 */
package app.dialog;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCRecyclerView;
import com.fenvotor.android.view.CCView;

/**
 * A precustomized dialog designed for recycler view use
 */
public final class RecyclerDialog extends CCDialog {
  /**
   * Single shared factory; its constructor is package-private, so other packages use this
   * instance.
   */
  public static final RecyclerDialogFactory factory =
      new RecyclerDialogFactory();

  public String titleString;
  public String subtitle;
  public CCRecyclerView recyclerView;
  public CCButton bottomButton;
  public TextView subtitleView;
  public TextView titleView;
  public View lineView;

  /**
   * Create a dialog with the given title and optional subtitle
   *
   * @param activity the activity showing the dialog
   * @param title the title text
   * @param subtitle the subtitle text, or null to hide it
   */
  public RecyclerDialog(
      BaseActivity activity,
      String title,
      String subtitle) {
    // The call to super must come first, so a null activity reaches the CCDialog constructor
    // before the check below.
    super(activity);
    if (activity == null) {
      throw new NullPointerException("activity");
    }
    if (title == null) {
      // The exception message says titleString, although the parameter is named title.
      throw new NullPointerException("titleString");
    }
    titleString = title;
    this.subtitle = subtitle;
    // Runs after both fields are set, because initialize reads titleString and subtitle.
    initialize(null);
  }

  /**
   * @return the title
   */
  public final TextView getTitle() {
    return titleView;
  }

  /**
   * @param title
   *        the title to set
   */
  public final void setTitle(
      final TextView title) {
    // Setters replace only the stored reference and leave the view hierarchy unchanged.
    titleView = title;
  }

  /**
   * @return the line
   */
  public final View getLine() {
    return lineView;
  }

  /**
   * @param line
   *        the line to set
   */
  public final void setLine(
      final View line) {
    lineView = line;
  }

  /**
   * @return the recyclerView
   */
  public final CCRecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * @param viewGroup
   *        the recyclerView to set
   */
  public final void setRecyclerView(
      final CCRecyclerView viewGroup) {
    recyclerView = viewGroup;
  }

  @Override
  public void initialize(Configuration config) {
    super.initialize(config);

    titleView = findViewById(ViewIds.title);
    subtitleView = findViewById(ViewIds.subTitle);
    lineView = findViewById(ViewIds.line);
    recyclerView = findViewById(ViewIds.recyclerView);
    bottomButton = findViewById(ViewIds.bottomButton);

    // Each view is null-checked, so a layout without one of these IDs skips that step instead of
    // failing.
    if (titleView != null) {
      titleView.setText(titleString);
    }
    if (titleView != null) {
      titleView.setTextColor(CCView.BorderColor());
    }
    CCView.skin(bottomButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
    if (bottomButton != null) {
      // The bottom button always starts hidden; callers must show it themselves.
      bottomButton.setVisibility(View.GONE);
    }
    // A non-null subtitle, including an empty string, makes the subtitle view visible; only null
    // hides it.
    if (subtitle != null) {
      if (subtitleView != null) {
        subtitleView.setVisibility(View.VISIBLE);
      }
      if (subtitleView != null) {
        subtitleView.setText(subtitle);
      }
      if (subtitleView != null) {
        subtitleView.setTextColor(CCView.BorderColor());
      }
    }
    else {
      if (subtitleView != null) {
        subtitleView.setVisibility(View.GONE);
      }
    }
    if (lineView != null) {
      lineView.setBackgroundColor(CCView.BorderColor());
    }
  }

  @Override
  public int layoutRes() {
    return LayoutIds.dialog_tableview;
  }

  /**
   * Factory implementation which shows recycler views as dialogs
   */
  public static final class RecyclerDialogFactory {

    /*package*/ RecyclerDialogFactory() {
    }

    /**
     * The four flags pass straight to showWithOptions in the same order.
     */
    public final RecyclerView showRecyclerDialog(
        final BaseActivity activity,
        final boolean rotationHandled,
        final boolean forceClose,
        final boolean forceBack,
        final boolean andThenSync,
        final String title,
        final String subtitle,
        final DialogOptions dialogOptions) {
      // The title is checked before the activity, so a null title throws even when the activity is
      // null.
      if (title == null) {
        throw new NullPointerException("title");
      }
      CCRecyclerView recyclerView = null;
      // With a null activity, nothing is shown and the method returns null, so callers must handle
      // a null result.
      if (activity != null) {
        final RecyclerDialog dialog =
            new RecyclerDialog(
                activity,
                title,
                subtitle);
        AppDialogs.callbacks.showWithOptions(
            activity.getSupportFragmentManager(),
            dialog,
            rotationHandled,
            forceClose,
            forceBack,
            andThenSync);
        // The view is fetched after showWithOptions and comes from the dialog's initialize call.
        recyclerView = dialog.getRecyclerView();
      }
      return recyclerView;
    }
  }
}
