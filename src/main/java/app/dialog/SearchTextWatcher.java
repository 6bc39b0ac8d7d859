/*
 * Filters a list as the user types. On each text change, the adapter of the list view is cast to
 * ArrayAdapter and its filter is run with the search field's full current text. The other two
 * callbacks only reject null input.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Filters the list view's adapter with the search field's text as it changes.
 */
public final class SearchTextWatcher 
  implements 
    TextWatcher {

  public final ListView listView;
  public final EditText searchField;
  
  public SearchTextWatcher(
      final ListView listView,
      final EditText searchField) {
    this.listView = listView;
    this.searchField = searchField;
  }
  
  public final void beforeTextChanged(
      final CharSequence s, 
      final int start, 
      final int end, 
      final int after) {
    if (s == null) {
      throw new NullPointerException("s");
    }
  }

  @SuppressWarnings("rawtypes")
  public final void onTextChanged(
      final CharSequence s, 
      final int start, 
      final int end, 
      final int after) {
    if (s == null) {
      throw new NullPointerException("s");
    }
    // The cast throws ClassCastException if the list view's adapter is not an ArrayAdapter.
    ArrayAdapter anAdapter = (ArrayAdapter) listView.getAdapter();
    // Filters with the field's whole text rather than s. The null listener means no completion
    // callback, and Filter performs the filtering asynchronously.
    anAdapter.getFilter().filter(searchField.getText(), null);
  }

  public final void afterTextChanged(
      final Editable s) {
    if (s == null) {
      throw new NullPointerException("s");
    }
  }
}
