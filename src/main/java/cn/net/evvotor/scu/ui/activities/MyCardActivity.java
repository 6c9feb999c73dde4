/*
 * Shows the member's cards and reloads them from the account controller every time the screen
 * starts. Each card is stored twice at the same index: the object goes in dataSource, and a map of
 * name, expiry and count goes in memberCards for the SimpleAdapter to bind. ItemAdapter lets
 * SimpleAdapter fill the bound text, then reads dataSource at the same position for the background
 * image and the activation label. A tap passes that card object to the detail screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCard;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardActivity extends BaseActivity {

    ListView listView;
    ItemAdapter itemAdapter;
    /**
     * Row maps for the SimpleAdapter, kept index-aligned with dataSource.
     */
    ArrayList<HashMap<String , String>> memberCards;
    /**
     * Card objects in the same order as memberCards. Click handling and the image and activation
     * label read from this list.
     */
    ArrayList<ResMemberCard> dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        listView = (ListView) findViewById(R.id.listView);
        memberCards = new ArrayList<>();
        dataSource = new ArrayList<>();
        itemAdapter = new ItemAdapter(this , memberCards , R.layout.row_member_card ,
                new String[]{"name" , "time"} , new int[]{R.id.txvName , R.id.txvTime});
        listView.setAdapter(itemAdapter);
        listView.setEmptyView(findViewById(R.id.txvEmpty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResMemberCard item = dataSource.get(position);
                // The whole card object goes in the "data" extra, so the detail screen gets all of
                // the card's fields directly.
                startActivity(new Intent(MyCardActivity.this , CardDetailActivity.class)
                .putExtra("data" , item));
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart rather than onCreate means that returning from another screen
        // refreshes the cards.
        loadData();
    }

    private void loadData() {
        ctrAccount.getMemberCard(new Observer<ArrayList<ResMemberCard>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<ResMemberCard> value) {
                // Both lists are cleared together before refilling. This keeps their indexes
                // aligned and stops a reload from duplicating cards.
                dataSource.clear();
                memberCards.clear();

                for (ResMemberCard memberCard : value) {
                    dataSource.add(memberCard);
                    HashMap<String , String> item = new HashMap<>();
                    item.put("name" , memberCard.cardName);
                    // The expiry text is endDate followed by "到期".
                    item.put("time" , memberCard.endDate + "到期");

                    // A missing value or the literal text "null" becomes "0", so the count text
                    // never shows "null". The card object itself is changed, so the detail screen
                    // sees the same value.
                    if (memberCard.remain == null || memberCard.remain.equals("null")){
                        memberCard.remain = "0";
                    }

                    if (memberCard.count == null || memberCard.count.equals("null")){
                        memberCard.count = "0";
                    }

                    // A count equal to Integer.MAX_VALUE, as text, shows the unlimited-times
                    // string. Otherwise the text is remain over count; for example, remain "3" and
                    // count "10" give "3/10".
                    item.put("count" , String.valueOf(Integer.MAX_VALUE).equals(memberCard.count) ? getString(R.string.unlimited_times) : String.format("%s/%s" , memberCard.remain , memberCard.count));
                    memberCards.add(item);
                }

                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MyCardActivity.this , ctrAccount.getErrorMessage(e),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private class ItemAdapter extends SimpleAdapter{

        public ItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // super.getView already binds name and time from the map, so only the image and
            // activation text are set here.
            View view = super.getView(position , convertView , parent);

            ImageView imgBG = (ImageView) view.findViewById(R.id.imgBG);
            TextView txvActivity = (TextView) view.findViewById(R.id.txvActivity);

            ResMemberCard memberCard = dataSource.get(position);
            if (!TextUtils.isEmpty(memberCard.cardImg)) {
                Glide.with(MyCardActivity.this).load(memberCard.cardImg).into(imgBG);
            }

            if (memberCard.isActivated){
                txvActivity.setText("已激活");
            }else{
                txvActivity.setText("未激活");
            }
            return view;
        }
    }
}
