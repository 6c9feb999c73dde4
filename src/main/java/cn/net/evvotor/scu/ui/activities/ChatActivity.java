/*
 * Chat screen for the user given in the userId extra. It hosts a ChatFragment that receives the
 * same extras, and it titles the page with that user's real name from the local data manager,
 * fetching the user info first when no local record exists.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResUserInfo;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.ui.fragments.ChatFragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

// 聊天页面
public class ChatActivity extends BaseActivity {

    TextView txvTitle;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        txvTitle = (TextView) findViewById(R.id.txvTitle);
        userId = getIntent().getStringExtra("userId");

        ChatFragment f = new ChatFragment();
        // The fragment receives all of the activity's extras, so userId and any other chat
        // arguments reach it as well.
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();

        if (ctrAccount.getDataManager().getUser(userId) != null) {
            showTitle();
        } else {
            ctrAccount.updateUserInfo(userId, new SingleObserver<ResUserInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ResUserInfo value) {
                    // After a successful fetch, the user is read back from the data manager rather
                    // than taken from the response.
                    showTitle();
                }

                @Override
                public void onError(Throwable e) {
                    // The title is set on failure too, falling back to the raw userId when no
                    // record was stored.
                    showTitle();
                }
            });
        }
    }

    private void showTitle() {
        User user = ctrAccount.getDataManager().getUser(userId);
        txvTitle.setText(user == null ? userId : user.getRealName());
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
