/*
 * Confirms an edit dialog for one of two certification fields: type "1" is the real name, and any
 * other type is the ID card number. If the trimmed input equals originalText, nothing happens.
 * Otherwise the input is validated. A rejected value sets the dialog state to "1" and writes a
 * hint into hintView. An accepted or empty value sets state "0", is saved with saveAuthField under
 * the same type code, and is shown on the page.
 */
package com.dallano.garmemex.issincere;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.garmemex.R;

import java.util.regex.Pattern;

class InputConfirmListener implements DialogInterface.OnClickListener {
   final GetAuthorActivity activity;
   private final String type;
   private final EditText input;
   private final String originalText;
   private final TextView hintView;

   InputConfirmListener(GetAuthorActivity activity, String type, EditText input, String originalText, TextView hintView) {
      this.activity = activity;
      this.type = type;
      this.input = input;
      this.originalText = originalText;
      this.hintView = hintView;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      try {
         if("1".equals(this.type)) {
            String name = this.input.getText().toString().trim();
            if(!name.equals(this.originalText)) {
               // "<" is stripped from the name and the stripped text is written back into the
               // field. ">" is kept, so a name still holding ">" is rejected below.
               name = name.replace("<", "");
               String withoutGt = name.replace(">", "");
               this.input.setText(name);
               withoutGt.length();
               if(name != null && !"".equals(name)) {
                  if(name.contains("<")) {
                     try {
                        // Placing the cursor at the end leaves the rejected text ready for
                        // editing.
                        this.input.setSelection(name.length());
                        this.activity.setDialogState(dialog, "1");
                        this.hintView.setText(R.string.emoj_name);
                        return;
                     } catch (Exception e) {
                        ;
                     }
                  }

                  if(name.contains(">")) {
                     try {
                        this.input.setSelection(name.length());
                        this.activity.setDialogState(dialog, "1");
                        this.hintView.setText(R.string.emoj_name);
                        return;
                     } catch (Exception e) {
                        ;
                     }
                  } else if(name.length() > 12) {
                     try {
                        this.input.setSelection(name.length());
                        this.activity.setDialogState(dialog, "1");
                        this.hintView.setText(R.string.author_register_nick_dayu);
                        return;
                     } catch (Exception e) {
                        return;
                     }
                  }

                  this.activity.setDialogState(dialog, "0");
                  this.activity.saveAuthField("1", name);
                  this.activity.realNameText.setText(name);
               } else {
                  // An empty name is still saved, as an empty value, and shown as blank.
                  this.activity.setDialogState(dialog, "0");
                  this.activity.saveAuthField("1", name);
                  this.activity.realNameText.setText(name);
               }
            }
         } else {
            String number = this.input.getText().toString().trim();
            if(!number.equals(this.originalText)) {
               if(number != null && !"".equals(number)) {
                  boolean valid = true;

                  // every character is checked on its own against the pattern
                  for(int i = 0; i < number.length(); ++i) {
                     char c = number.charAt(i);
                     Pattern pattern = Pattern.compile("");
                     StringBuilder builder = new StringBuilder(String.valueOf(c));
                     if(!pattern.matcher(builder.toString()).matches()) {
                        valid = false;
                     }
                  }

                  if(!valid) {
                     this.activity.setDialogState(dialog, "1");
                     this.hintView.setText(this.activity.getResources().getString(R.string.reanb_card));
                     return;
                  }

                  // Only lengths of 15 or 18 pass, so a 17-character number gets the card hint and
                  // is not saved.
                  if(15 != number.length() && 18 != number.length()) {
                     this.activity.setDialogState(dialog, "1");
                     this.hintView.setText(this.activity.getResources().getString(R.string.reanb_card));
                     return;
                  }

                  this.activity.setDialogState(dialog, "0");
                  this.activity.saveAuthField("2", number);
                  this.activity.idCardText.setText(number);
               } else {
                  // An empty number is saved as empty and the shown ID text is cleared.
                  this.activity.setDialogState(dialog, "0");
                  this.activity.saveAuthField("2", number);
                  this.activity.idCardText.setText("");
               }
            }
         }
      } catch (Exception e) {
         // Exceptions are only printed; nothing is saved after the point of failure.
         e.printStackTrace();
      }

   }
}
