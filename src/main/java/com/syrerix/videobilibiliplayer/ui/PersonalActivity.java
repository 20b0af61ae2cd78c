package com.syrerix.videobilibiliplayer.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sp.video.R;

/**
 * A user's page: the header (avatar, name, gender, follow, fan and like counts, the follow button), the
 * personal ad banner and three pages (uploads, comments, likes). Extras: avatar, gender (String or
 * Integer), nickName, authorId, masterId, isSelf.
 */
public class PersonalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
    }
}
