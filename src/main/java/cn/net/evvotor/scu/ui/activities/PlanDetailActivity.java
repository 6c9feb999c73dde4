/*
 * Detail page for one training movement, picked by the "index" extra from the list in the "data"
 * extra, showing its banner, name, difficulty, measured properties and description. It only reads
 * extras and makes no requests.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResTrainingReportItem;
import cn.net.evvotor.scu.contract.res.ResTrainingReportProperty;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 训练动作详情
 */
public class PlanDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ArrayList<ResTrainingReportItem> data = (ArrayList<ResTrainingReportItem>) getIntent().getSerializableExtra("data");
        // A missing "index" falls back to 0, the first movement.
        ResTrainingReportItem item = data.get(getIntent().getIntExtra("index", 0));

        Glide.with(this).load(item.banner).into((ImageView) findViewById(R.id.imgBanner));
        ((TextView) findViewById(R.id.txvName)).setText(item.name);

        TextView txvDifficulty = (TextView) findViewById(R.id.txvDifficulty);
        // Levels 1 through 5 map to five difficulty labels; any other value leaves the text from
        // the layout.
        if (item.hardLevel == 1) {
            txvDifficulty.setText("难度：入门");
        } else if (item.hardLevel == 2) {
            txvDifficulty.setText("难度：简单");
        } else if (item.hardLevel == 3) {
            txvDifficulty.setText("难度：一般");
        } else if (item.hardLevel == 4) {
            txvDifficulty.setText("难度：中等");
        } else if (item.hardLevel == 5) {
            txvDifficulty.setText("难度：困难");
        }

        StringBuilder property = new StringBuilder();
        // Each property becomes one line of name, full-width colon, number and unit, with newlines
        // only between lines, so a property named Sets with number 3 and unit "x" reads "Sets：3x";
        // a null list gives empty text.
        if (item.propertyJSON != null) {
            for (ResTrainingReportProperty p : item.propertyJSON) {
                if (property.length() > 0) {
                    property.append("\n");
                }
                property.append(p.Name).append("：").append(p.Number).append(p.Unit);
            }
        }
        ((TextView) findViewById(R.id.txvProperty)).setText(property);
        ((TextView) findViewById(R.id.txvDesc)).setText(item.description);
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
