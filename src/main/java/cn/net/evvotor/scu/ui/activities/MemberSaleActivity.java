/*
 * Shows the user's sales staff in a list, each row with an avatar, name, club and a button that
 * opens the phone dialer. The list is fetched from ctrAccount in onResume on every return to the
 * screen. Results replace dataSource in place and the adapter is notified, while failures only
 * show a toast. Rows are built by an ArrayAdapter over that same list.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberSale;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的销售
 */
public class MemberSaleActivity extends BaseActivity {

    ListView listView;
    ItemAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    ArrayList<ResMemberSale> dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_sale);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        listView = (ListView) findViewById(R.id.listView);
        dataSource = new ArrayList<>();
        adapter = new ItemAdapter(this, R.layout.row_member_sale, dataSource);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.txvEmpty));
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ctrAccount.getMemberSale(new Observer<ArrayList<ResMemberSale>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberSale> value) {
                // Clearing before adding stops a reload from duplicating rows.
                dataSource.clear();
                dataSource.addAll(value);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MemberSaleActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<ResMemberSale> {

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ResMemberSale> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows come back as they are, so every field and the call listener below are
            // set again for each position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_member_sale, null);
            }

            ImageView imgFace = (ImageView) convertView.findViewById(R.id.imgFace);
            TextView txvName = (TextView) convertView.findViewById(R.id.txvName);
            TextView txvClub = (TextView) convertView.findViewById(R.id.txvClub);

            final ResMemberSale item = dataSource.get(position);
            // A gender of 1 selects the male placeholder; any other value uses the female one,
            // shown while the avatar loads.
            Glide.with(MemberSaleActivity.this).load(item.avatar)
                    .placeholder(item.gender == 1 ? R.drawable.male_face : R.drawable.female_face).into(imgFace);
            txvName.setText(item.sale);
            // Brand and club are joined with one space, so brand "A" and club "B" read "A B".
            txvClub.setText(item.brand + " " + item.club);

            // The listener is replaced on each bind and captures this call's item, so a recycled
            // button dials the number of the row it now shows.
            convertView.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + item.tel));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
