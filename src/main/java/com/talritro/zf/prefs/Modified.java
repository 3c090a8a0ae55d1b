/*
 * One row of a key binding list. It shows a label on the left and, right-aligned, the device id
 * and key name mapped at the given index, or a zero-size placeholder when no label is given.
 */
package com.talritro.zf.prefs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.zf.R;
import com.talritro.zf.input.InputHandler;

class Modified extends LinearLayout{     
  public Modified(Context context, String label, int index){

    super(context);

    if(label != null){
      setOrientation(HORIZONTAL);

      TextView labelText = new TextView(context);
      labelText.setTextAppearance(context, R.style.ListText);
      TextView keyText = new TextView(context);
      keyText.setTextAppearance(context, R.style.ListTextSmall);

      labelText.setText(label);
      labelText.setPadding(60,0,0,0);

      keyText.setText("?");
      // A mapping of -1 means the slot is unbound and the row keeps "?". Otherwise the stored
      // value is split into a device id and a key code, and the key code indexes
      // ListKeys.androidKeysLabels.
      if(InputHandler.keyMapping[index] != -1)
        keyText.setText(String.format("%d : %s", InputHandler.getDeviceIdFromKeyCodeWithDeviceID(InputHandler.keyMapping[index]),
        				   ListKeys.androidKeysLabels[InputHandler.getKeyCodeFromKeyCodeWithDeviceID(InputHandler.keyMapping[index])]));

      keyText.setGravity(Gravity.RIGHT);
      keyText.setPadding(0,0,60,0);
      
      addView(labelText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));      
      // The key text fills the width left beside the label, so right gravity puts it at the row's
      // right edge.
      addView(keyText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    
    }
    else
    {
      // Without a label, only an invisible placeholder view is added.
      View v = new View(context);
      v.setVisibility(INVISIBLE);
      addView(v, new LinearLayout.LayoutParams(0,0));
    }
  }
}
