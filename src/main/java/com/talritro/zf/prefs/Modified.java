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

      TextView t1 = new TextView(context);
      t1.setTextAppearance(context, R.style.ListText);
      TextView t2 = new TextView(context);
      t2.setTextAppearance(context, R.style.ListTextSmall);

      t1.setText(label);
      t1.setPadding(60,0,0,0);

      t2.setText("?");
      if(InputHandler.keyMapping[index] != -1)
        t2.setText(String.format("%d : %s", InputHandler.getDeviceIdFromKeyCodeWithDeviceID(InputHandler.keyMapping[index]),
        				   ListKeys.androidKeysLabels[InputHandler.getKeyCodeFromKeyCodeWithDeviceID(InputHandler.keyMapping[index])]));

      t2.setGravity(Gravity.RIGHT);
      t2.setPadding(0,0,60,0);
      
      addView(t1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));      
      addView(t2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    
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
