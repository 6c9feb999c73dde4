/*
 * Shows the training report for the id passed in the "courseId" extra. onCreate only binds views;
 * each onStart fetches the report through ctrAccount and fills the screen. The header shows the
 * course name, ptComment and plan banner, plus a date and a time range computed from startTime
 * plus courseDuration minutes. Below that come the plan name and description, and one inflated row
 * per training item with difficulty, up to three tips, a completion rating and an icon.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResTrainingReport;
import cn.net.evvotor.scu.contract.res.ResTrainingReportItem;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrainReportActivity extends BaseActivity {
    TextView txvCourseName;
    TextView txvMonth;
    TextView txvTime;
    TextView txvPlanName;
    TextView txvPlanDesc;
    /**
     * This container is emptied and rebuilt from the report's items on every successful load.
     */
    LinearLayout lnlPlanLayout;
    ImageView imgBanner;
    String appointId;
    TextView txvPtComment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_report);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // This key is used for the report request in onStart.
        appointId=getIntent().getStringExtra("courseId");
        txvCourseName= (TextView) findViewById(R.id.txvCourseName);
        txvMonth= (TextView) findViewById(R.id.txvMonth);
        txvTime= (TextView) findViewById(R.id.txvTime);
        txvPlanName= (TextView) findViewById(R.id.txvPlanName);
        txvPlanDesc= (TextView) findViewById(R.id.txvPlanDesc);
        lnlPlanLayout= (LinearLayout) findViewById(R.id.lnlPlanLayout);
        imgBanner= (ImageView) findViewById(R.id.imgBanner);
        txvPtComment=(TextView)findViewById(R.id.txvPtComment);

    }

    public void onBack(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ctrAccount.getTrainingReport(appointId, new Observer<ResTrainingReport>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResTrainingReport report) {
                txvCourseName.setText(report.courseName);
                txvPtComment.setText(report.ptComment);
                Glide.with(TrainReportActivity.this).load(report.planBanner).into(imgBanner);
                // startTime is expected as "yyyy-MM-dd HH:mm". The other two formats produce the
                // displayed day label and the clock times.
                SimpleDateFormat dateFrom=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat dateMonth=new SimpleDateFormat("MM月dd日");
                SimpleDateFormat dateTime=new SimpleDateFormat("HH:mm");
                // If parsing throws, the exception is only printed and startTime keeps this
                // default of the current moment, so the screen still shows a date and time range.
                Date startTime=new Date();
                try {
                    startTime=dateFrom.parse(report.startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only month and day are shown here; the year from startTime is dropped.
                txvMonth.setText(dateMonth.format(startTime));
                Calendar calendar=Calendar.getInstance();
                // end time is the start time plus the course duration
                calendar.setTime(startTime);
                // The end time is derived, not read. For example, start 09:30 with courseDuration
                // 90 gives "09:30~11:00". Only clock times are shown, so 23:30 plus 60 reads
                // "23:30~00:30".
                calendar.add(Calendar.MINUTE,report.courseDuration);
                txvTime.setText(dateTime.format(startTime)+"~"+dateTime.format(calendar.getTime()));
                txvPlanName.setText(report.planName);
                txvPlanDesc.setText(report.planDesc);
                // Without this, every repeated onStart would append a second set of rows.
                lnlPlanLayout.removeAllViews();
                if(report.trainingReport != null){
                    for(ResTrainingReportItem item : report.trainingReport){
                        // Each item gets a freshly inflated row with no recycling, so unlike the
                        // list adapter no field needs resetting first.
                        View view=View.inflate(TrainReportActivity.this,R.layout.row_training_plan,null);
                        ImageView imgIcon= (ImageView) view.findViewById(R.id.imgIcon);
                        RatingBar ratingBar= (RatingBar) view.findViewById(R.id.ratingBar);
                        TextView txvDifficulty= (TextView) view.findViewById(R.id.txvDifficulty);
                        TextView txvTip1= (TextView) view.findViewById(R.id.txvTip1);
                        TextView txvTip2= (TextView) view.findViewById(R.id.txvTip2);
                        TextView txvTip3= (TextView) view.findViewById(R.id.txvTip3);
                        // This uses the same hardLevel 1 to 5 mapping to difficulty labels as the
                        // plan list; other values leave the layout's default text.
                        if (item.hardLevel == 1){
                            txvDifficulty.setText("难度：入门");
                        } else if (item.hardLevel == 2){
                            txvDifficulty.setText("难度：简单");

                        } else if (item.hardLevel == 3){
                            txvDifficulty.setText("难度：一般");
                        } else if (item.hardLevel == 4){
                            txvDifficulty.setText("难度：中等");
                        } else if (item.hardLevel == 5){
                            txvDifficulty.setText("难度：困难");
                        }
                        // Up to the first three property entries become tips, each as Number
                        // followed by Unit; extra entries are ignored.
                        if(item.propertyJSON != null){
                            if(item.propertyJSON.size() > 0){
                                txvTip1.setText(item.propertyJSON.get(0).Number + item.propertyJSON.get(0).Unit);
                            }
                            if(item.propertyJSON.size() > 1){
                                txvTip2.setText(item.propertyJSON.get(1).Number + item.propertyJSON.get(1).Unit);
                            }
                            if(item.propertyJSON.size() > 2){
                                txvTip3.setText(item.propertyJSON.get(2).Number + item.propertyJSON.get(2).Unit);
                            }
                        }

                        // completion is shown as progress out of 5. A ProgressBar clamps progress
                        // to its max, so larger values display as full.
                        ratingBar.setMax(5);
                        ratingBar.setProgress(item.completion);
                        Glide.with(TrainReportActivity.this).load(item.banner).into(imgIcon);
                        lnlPlanLayout.addView(view);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the previously built rows and header text stay on screen.
                Toast.makeText(TrainReportActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });

    }
}
