/*
 * Lets a user who is registering pick one club and then submits the registration. The username,
 * password and fid arrive as extras, the club list is fetched through ctrAccount.getClubs into the
 * clubs list shared with ItemAdapter, and tapping a club stores its id in clubId. onNext sends the
 * registration and, whether it succeeds or fails, opens RegisterSuccessActivity with request code
 * 1. onActivityResult then passes the password back on RESULT_OK and closes this screen only if
 * the registration succeeded, so after a failure the user returns here to try again.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResClub;
import cn.net.evvotor.scu.contract.res.ResClubItem;
import cn.net.evvotor.scu.contract.res.ResRegistration;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SelectClubActivity extends BaseActivity {

    String username;
    String password;
    String fid;
    ListView listView;
    ArrayList<ResClub> clubs;
    ItemAdapter adapter;
    ProgressDialog pd;
    /**
     * Id of the tapped club; null until the user taps one, and onNext refuses to continue while it
     * is empty.
     */
    String clubId;
    /**
     * Outcome of the last registration call, kept so onActivityResult knows whether to finish.
     */
    boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_club);

        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        fid = getIntent().getStringExtra("fid");

        listView = (ListView) findViewById(R.id.listView);
        clubs = new ArrayList<>();
        adapter = new ItemAdapter(this, R.layout.row_club, clubs);
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        ctrAccount.getClubs(new Observer<ArrayList<ResClub>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResClub> value) {
                if (SelectClubActivity.this != null && !SelectClubActivity.this.isFinishing()) {
                    // The list is refilled in place because the adapter holds this same list
                    // object; assigning a new list would leave the adapter showing the old one.
                    clubs.clear();
                    clubs.addAll(value);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SelectClubActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // 下一步
    public void onNext(final View view) {
        // TextUtils.isEmpty covers both no selection (null) and an empty id.
        if (TextUtils.isEmpty(clubId)) {
            Toast.makeText(this, "请选择一个俱乐部", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until the request answers, so repeated taps cannot start
        // another registration while one is pending.
        view.setEnabled(false);
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在注册...");
        pd.show();
        ctrAccount.register(username, password, fid, clubId, new SingleObserver<ResRegistration>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ResRegistration value) {
                view.setEnabled(true);
                if (pd != null) {
                    pd.cancel();
                }
                isSuccess = true;
                // isMember may be null in the response; null is sent as false.
                startActivityForResult(new Intent(SelectClubActivity.this, RegisterSuccessActivity.class).putExtra("isSuccess", isSuccess).putExtra("username", username).putExtra("password", password).putExtra("isMember", value.isMember == null ? false : value.isMember), 1);
            }

            @Override
            public void onError(Throwable e) {
                view.setEnabled(true);
                if (pd != null) {
                    pd.cancel();
                }
                isSuccess = false;
                Toast.makeText(SelectClubActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                // On failure only isSuccess is passed, after the toast has shown the error text.
                startActivityForResult(new Intent(SelectClubActivity.this, RegisterSuccessActivity.class).putExtra("isSuccess", isSuccess), 1);
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The password goes back in the result together with RESULT_OK, so the caller
                // receives it.
                setResult(RESULT_OK, new Intent().putExtra("password", password));
            }
            // After a failed registration the result screen returns here without finishing,
            // leaving the selection open for another try.
            if (isSuccess) {
                finish();
            }
        }
    }

    /**
     * Draws one row per club type, with the type name and logo, plus a tappable line for each club
     * inside that type.
     */
    private class ItemAdapter extends ArrayAdapter<ResClub> {

        List<ResClub> list;

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResClub> objects) {
            super(context, resource, objects);
            list = objects;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reused rows are kept as they are, which is why their nested club lines are cleared
            // below.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_club, null);
            }
            ResClub club = list.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.imgClub);
            TextView txvTypeName = (TextView) convertView.findViewById(R.id.txvTypeName);
            Glide.with(SelectClubActivity.this).load(club.clubLogo).into(img);
            LinearLayout lnlPanel = (LinearLayout) convertView.findViewById(R.id.lnlPanel);
            txvTypeName.setText(club.clubType);
            // Without this a recycled row would keep the club lines of the row it showed before
            // and append the new ones after them.
            lnlPanel.removeAllViews();
            for (ResClubItem item : club.clubsInType) {
                View view = View.inflate(SelectClubActivity.this, R.layout.row_club_item, null);
                TextView txvName = (TextView) view.findViewById(R.id.txvName);
                ImageView imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
                txvName.setText(item.name);
                // The marker is shown only on the club whose id equals clubId; INVISIBLE keeps its
                // space so the names stay aligned.
                if (clubId != null && clubId.equals(item.id)) {
                    imgSelected.setVisibility(View.VISIBLE);
                } else {
                    imgSelected.setVisibility(View.INVISIBLE);
                }
                // The id rides on the view tag so the click listener can read which club was
                // tapped.
                view.setTag(item.id);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clubId = (String) v.getTag();
                        // Redrawing every row moves the marker: the previous choice hides and the
                        // new one shows.
                        adapter.notifyDataSetChanged();
                    }
                });
                lnlPanel.addView(view);
            }
            return convertView;
        }
    }
}
