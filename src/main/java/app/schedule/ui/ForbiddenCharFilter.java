/*
 * Input filter that rejects a whole inserted chunk when it holds any listed character, or any
 * whitespace while the field is empty; returning null keeps the input as typed.
 */
package app.schedule.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class ForbiddenCharFilter implements InputFilter {
	/**
	 * The fragment argument is neither stored nor used, so null is accepted.
	 */
	public ForbiddenCharFilter(ScheduleProfileFragment scheduleProfileFragment) {
		
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		for(int i = start; i < end; i++)
		{  
		   char c = source.charAt(i);
		   if (Character.isWhitespace(c)){
			 // dest is the whole current text, so pasting "a b" into an empty field is rejected,
			 // while a blank typed after "a" is kept.
			 if(dest.toString().isEmpty())
			 {
				 return "";
			 }
		   }
		   char[]forbidden = "<>\\\";`%$#^~/?".toCharArray();
		   
		   for(char forbiddenChar : forbidden)
		   {
			   if(c == forbiddenChar )
			   {
				   return "";
			   }
		   }
		}
		return null;  
	}

}
