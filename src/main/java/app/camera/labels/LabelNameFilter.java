/*
 * Rejects a whole insertion when any inserted character is in the fixed forbidden set, or is
 * whitespace while the field is empty; returning null keeps the insertion unchanged.
 */
package app.camera.labels;

import android.text.InputFilter;
import android.text.Spanned;

public class LabelNameFilter implements InputFilter {
  public LabelNameFilter(CameraLabelDetailsFragment paramCameraLabelDetailsFragment) {}
  
  @Override
  public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
  {
    while (paramInt1 < paramInt2)
    {
      char c = paramCharSequence.charAt(paramInt1);
      // Example: a space typed into an empty field returns "", but a space typed after existing
      // text is kept.
      if ((Character.isWhitespace(c)) && (paramSpanned.toString().isEmpty())) {
        return "";
      }
      char[] localObject = "<>\\\";`%$#^~/?".toCharArray();
      // The dest start and end parameters are reused as loop variables, so their incoming values
      // are never read.
      paramInt3 = localObject.length;
      paramInt4 = 0;
      while (paramInt4 < paramInt3)
      {
        if (c != localObject[paramInt4]) {
          paramInt4 += 1;
        } else {
          return "";
        }
      }
      paramInt1 += 1;
    }
    return null;
  }
}
