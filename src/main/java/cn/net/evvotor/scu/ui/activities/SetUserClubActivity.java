/*
 * Shows clubs grouped by type, lets the user mark one club, and registers that club for the
 * logged-in member. loadData fills the shared clubs list that backs ItemAdapter. Each row builds a
 * panel of club entries, and tapping an entry stores clubTypeId and clubId and redraws the list to
 * move the check mark. onNext sends clubId to the account controller and, on success, writes
 * clubTypeId to the stored user before opening MainActivity, so a club must be tapped first.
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
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SetUserClubActivity extends BaseActivity {
    ListView listView;
    /**
     * Backing list handed to the adapter; it is refilled in place so the adapter keeps seeing the
     * same instance.
     */
    ArrayList<ResClub> clubs;
    ItemAdapter adapter;
    ProgressDialog pd;
    /**
     * Selection set by row taps; a null or empty clubId means nothing is chosen yet, and
     * clubTypeId only has meaning once clubId is set.
     */
    String clubId;
    int clubTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_club);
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
                if (SetUserClubActivity.this == null || SetUserClubActivity.this.isFinishing())
                    return;
                // Replaces rather than appends, so a repeated delivery shows only the latest list.
                clubs.clear();
                clubs.addAll(value);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SetUserClubActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResClub> {
        List<ResClub> list;

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResClub> objects) {
            super(context, resource, objects);
            list = objects;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.row_club, null);

            ResClub club = list.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.imgClub);
            TextView txvTypeName = (TextView) convertView.findViewById(R.id.txvTypeName);
            Glide.with(SetUserClubActivity.this).load(club.clubLogo).into(img);
            LinearLayout lnlPanel = (LinearLayout) convertView.findViewById(R.id.lnlPanel);
            txvTypeName.setText(club.clubType);

            // A recycled row may still hold the entries of the club type it showed before, so
            // those are dropped before the current type's entries are added.
            lnlPanel.removeAllViews();
            for (ResClubItem item : club.clubsInType) {
                View view = View.inflate(SetUserClubActivity.this, R.layout.row_club_item, null);
                TextView txvName = (TextView) view.findViewById(R.id.txvName);
                ImageView imgSelected = (ImageView) view.findViewById(R.id.imgSelected);

                txvName.setText(item.name);
                // Only the entry whose id equals the selected clubId shows its check; INVISIBLE
                // rather than GONE keeps the mark's space in the layout.
                if (clubId != null && clubId.equals(item.id))
                    imgSelected.setVisibility(View.VISIBLE);
                else
                    imgSelected.setVisibility(View.INVISIBLE);

                // The type id and club id travel on the view itself, because the click listener
                // reads them from the clicked view rather than from the loop variables.
                view.setTag(new Object[]{club.clubTypeId, item.id});
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object[] tags = (Object[]) v.getTag();
                        clubTypeId = (Integer) tags[0];
                        clubId = (String) tags[1];
                        // Redraws every row so the check mark moves from the old selection to the
                        // new one.
                        adapter.notifyDataSetChanged();
                    }
                });
                lnlPanel.addView(view);
            }
            return convertView;
        }
    }

    public void onNext(final View view) {
        // Nothing is sent until a club has been tapped.
        if (TextUtils.isEmpty(clubId)) {
            Toast.makeText(this, "请选择一个俱乐部", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled and the dialog, which ignores outside touches, stays up until
        // the request succeeds or fails, which blocks repeat submissions.
        view.setEnabled(false);
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在注册...");
        pd.show();
        ctrAccount.setMemberClub(clubId, new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                view.setEnabled(true);
                if (pd != null)
                    pd.cancel();
                // The club type is also stored locally; SplashActivity sends users whose stored
                // club type is null or 0 back to this screen.
                User user = ctrAccount.getLoginUser();
                if (user != null) {
                    user.setClubType(clubTypeId);
                    ctrAccount.getDataManager().updateUser(user);
                }
                startActivity(new Intent(SetUserClubActivity.this, MainActivity.class));
            }

            @Override
            public void onError(Throwable e) {
                view.setEnabled(true);
                if (pd != null)
                    pd.cancel();
                Toast.makeText(SetUserClubActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
