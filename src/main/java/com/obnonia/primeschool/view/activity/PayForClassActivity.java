/*
 * Shows a payment image and a code prompt that can mark class access as paid. Glide loads the
 * image from the url field into iv_pay. The input button opens a dialog with a text field. On
 * confirm, the entered text decides whether SPUtil records the paid flag and the screen closes.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.SPUtil;

public class PayForClassActivity
        extends Activity
{
    /**
     * Image source, loaded into iv_pay once in onCreate.
     */
    String url = "https://cdn.example/payforclass.jpg";
    private ImageView iv_pay;
    private Button btn_input;

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pay_for_class);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                PayForClassActivity.this.finish();
            }
        });
        this.iv_pay = ((ImageView) findViewById(R.id.iv_pay));

        Glide.with(this.iv_pay).load(this.url).into(this.iv_pay);

        this.btn_input = ((Button) findViewById(R.id.btn_input));
        this.btn_input.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                final EditText editText = new EditText(PayForClassActivity.this);
                new AlertDialog.Builder(PayForClassActivity.this)
                        .setTitle("请输入优惠码").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the end of the text is compared, so any input whose last three
                        // characters are "666" passes, whatever comes before. Otherwise the dialog
                        // just closes and the screen stays open.
                        if (editText.getText().toString().endsWith("666")) {
                            // Sets the paid flag through SPUtil before the screen closes.
                            SPUtil.setHasPayedForClass(PayForClassActivity.this,true);
                            PayForClassActivity.this.finish();
                        }
                        // Runs for both outcomes and closes the dialog.
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }
}
