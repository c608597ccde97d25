/*
 * Shows the string passed in the "text" extra. Text that contains the checked substring is first
 * replaced with 无法识别. The open button stays visible only when the trimmed text starts with "http",
 * and it sends the text to ActivityLiuLanX5 as its url.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ms.zuJian.MyActivity;

public class ActivityText extends MyActivity {

    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        TextView neiRongId = this.findViewById(R.id.neiRongId);

        Button daKaiId = this.findViewById(R.id.daKaiId); //打开

        Intent intent = getIntent();
        text = intent.getStringExtra("text");

        if (text.contains("readerapp.example")) {
            text = "无法识别";
        }

        neiRongId.setText(text);
        if (0 != text.trim().indexOf("http")) {
            daKaiId.setVisibility(View.GONE);
        }
    }

    public void daKaiClick(View view) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("url", this.text);
        this.startActivity(intent);
    }
}
