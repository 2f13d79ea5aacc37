/*
 * Shows the special-article screen; onCreate only sets its layout, with no data loading or
 * listeners.
 */
package com.cyrofen.cams.main.article;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrofen.cams.R;

public class ArticleSpecialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_special);
    }
}
