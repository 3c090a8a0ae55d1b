/*
 * List preference that asks for confirmation after a choice is accepted, then commits the choice
 * and flags the emulator for restart only on agreement.
 */
package com.talritro.zf.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.talritro.zf.Emulator;

public class ListPrefWithWarn extends ListPreference
{
  private Context context;
  
  public ListPrefWithWarn(Context context)
  {
    super(context);
    this.context = context;
  }
  
  public ListPrefWithWarn(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }
  
  /**
   * A dismissed list dialog is handed straight to the base class, which keeps the old value; only
   * an accepted choice gets the extra prompt.
   */
  @Override protected void onDialogClosed(boolean positiveResult)
  {
    if(!positiveResult)
    {
      super.onDialogClosed(false);
      return;
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // setCancelable(false) forces a button press, so the choice is either committed with a restart
    // flag or dropped.
    builder.setMessage("확실한가요? (앱 재시작 필요)")
      .setCancelable(false)
      .setPositiveButton("확인", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int id) {
        ListPrefWithWarn.super.onDialogClosed(true);
        Emulator.setNeedRestart(true);
       }
      })
      .setNegativeButton("취소", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int id) {
        ListPrefWithWarn.super.onDialogClosed(false);
       }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }
}
