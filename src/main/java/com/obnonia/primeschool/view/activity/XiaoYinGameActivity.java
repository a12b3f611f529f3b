/*
 * Runs a homophone-elimination game: the current level's questions are fetched from Bmob by type
 * and level number, and each question's title is split on ':' into tiles shown in a four-column
 * grid. The player taps tiles in pairs; a pair with equal pinyin text is hidden with a particle
 * effect and a sound, and a mismatch fails the question. A 60-second countdown runs for each
 * question. Every outcome opens an alert whose next button label decides what happens when it is
 * dismissed. The number of levels passed is kept in SharedPreferences "gameInfo", and tempMission
 * takes priority over it once the player picks a level. The tap handlers, the timer and the alert
 * all share index, end, data, clickCount, lastContent and textViews.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.fadai.particlesmasher.ParticleSmasher;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.GameQuestion;
import com.obnonia.primeschool.utils.RandomUtil;
import com.obnonia.primeschool.view.adapter.PointsItemAdapter;
import com.obnonia.primeschool.view.adapter.XiaoYinAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiaoYinGameActivity extends BaseActivity implements XiaoYinAdapter.ClickListen,View.OnClickListener{

    private RecyclerView word_list; //每题的放着选择框的recyclerview
    private XiaoYinAdapter xiaoYinAdapter;  //选择框所对应的adapter
    private ConstraintLayout alert;     //提示对话框的根布局
    private Button exit;        //退出按钮
    private Button next;        //重来、下一题、下一关等按钮
    private TextView lessTime;  //倒计时
    private CountDownTimer countDownTimer; //定时器
    private TextView message;   //内容，关卡失败完成的提示，或进入下一关的信息，时间到的获取能量提示
    private ImageView close;    //关卡选择的“x”
    /**
     * Alert body text, kept as HTML when it carries the colored score.
     */
    private String msg;
    private SoundPool soundPool;    //音效
    private int soundId;    //消除声音id
    private int errorId;    //错误声音id

    private ImageView time_up_img;  //提示框中的图片
    private ImageView back;         //左上角的返回
    private ConstraintLayout toolbar;   //顶部的布局（关卡索引、关闭叉叉）
    private Button btn_guangqia;    //去选关卡按钮

    private LinearLayout cover;     //弹出时的遮罩背景
    private TextView progressTv;   //顶部的关卡和题目索引
    private RecyclerView points_item;   //选关recyclerview
    private TextView title_time_up;   //提示框中的标题
    private PointsItemAdapter levelAdapter;      //选关recyclerview的adapter
    /**
     * Only the most recently created smasher is kept; both the tile-restore loop and the adapter
     * reset use it.
     */
    private ParticleSmasher smasher;
    /**
     * Odd values mean the first tile of a pair is highlighted; even values mean a pair is being
     * compared.
     */
    private int clickCount=0;
    /**
     * First tile of the pending pair, or the last tile tapped; null when nothing is pending.
     */
    private TextView lastContent;
    private TextView lastPinyin;
    private TextView contentCp;
    private final List<String> end=new ArrayList<>();   //用来装，选中的一对框里面的内容
    private final List<String> data=new ArrayList<>();   //当前题目的选择框内容
    private final List<String> point=new ArrayList<>();   //用来当选关卡recyclerview的data，就是数字的list集合
    private List<GameQuestion> allQuestion=new ArrayList<>();    //当前关卡的题目集合
    private int index=0;    //当前关卡中的题目索引，完成一题就加一
    /**
     * Number of levels passed, read from preferences; the level played by default is mission+1.
     */
    private int mission=0;
    private int tempMission= -1;    //默认-1，选关后为所选的关卡
    /**
     * Outcome label set alongside the alert.
     */
    private String endType ;
    private final HashMap<TextView,TextView> textViews=new HashMap<>(); //记录点过的选择框，用于重新显示
    private final List<TextView> endCp=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_yin_game);

        // initViews must run first: it creates the adapter that initData's callback fills and
        // reads mission, which initData's query uses.
        initViews();
        initListener();
        initData();
        setCounter();
    }


    private void initData(){
        /*
        * 初始化数据，从服务器获取当前关卡的题目
        * */
        allQuestion.clear();//先清空
        data.clear();
        BmobQuery<GameQuestion>query=new BmobQuery<>();
        query.addWhereEqualTo("type","同音字大消除");   //要同音字大消除的内容
        // Level numbers are sent as strings. A picked level is queried directly, otherwise the
        // first unpassed level.
        if (tempMission!=-1){   //如果点了选关那就获得所选择的关卡tempMission
            query.addWhereEqualTo("mission",""+tempMission);    //tempMission是去获得第几关的内容

        }else{
            query.addWhereEqualTo("mission",""+(mission+1));    //否则取第mission+1关的题目
        }
        query.findObjects(new FindListener<GameQuestion>() {
            @Override
            public void done(List<GameQuestion> list, BmobException e) {
                if (e==null){
                    // An empty result leaves the grid unchanged.
                    if(list.size()==0){
                        return;
                    }
                    // The loaded list replaces allQuestion, and the question at the current index
                    // is laid out.
                    allQuestion=list;
                    // A title such as "a:b:c:d" yields four tiles; the indices returned by
                    // RandomUtil decide the order in which they enter data.
                    String[] titles = allQuestion.get(index).getTitle().split(":");    //获取第index题目的的内容,分割
                    List<Integer> random = RandomUtil.getRandom(titles.length); //设置随机
                    for (Integer integer : random) {    //遍历随机的索引集合
                        if(data!=null){
                            data.add(titles[integer]);    //在装入集合里面（要放在adapter所绑定的list内）
                        }
                    }
                    xiaoYinAdapter.setInfo(data);   //setinfo到adapter上面
                } else{
                    e.printStackTrace();
                    Toast.makeText(XiaoYinGameActivity.this, "题目加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initListener(){

        exit.setOnClickListener(this);
        next.setOnClickListener(this);
        btn_guangqia.setOnClickListener(this);
        close.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    private void initViews(){

        word_list=findViewById(R.id.word_list);
        alert=findViewById(R.id.alert);
        exit=findViewById(R.id.exit);
        next=findViewById(R.id.next);
        lessTime=findViewById(R.id.time);
        title_time_up=findViewById(R.id.title_time_up);
        message=findViewById(R.id.message);
        time_up_img=findViewById(R.id.time_up_img);
        toolbar=findViewById(R.id.toolbar);
        btn_guangqia=findViewById(R.id.btn_guangqia);
        cover=findViewById(R.id.cover);
        close=findViewById(R.id.close);
        points_item=findViewById(R.id.points_item);
        progressTv=findViewById(R.id.index);
        back=findViewById(R.id.back);


        xiaoYinAdapter =new XiaoYinAdapter(data,this);
        // Four tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);    //四列的布局管理
        word_list.setLayoutManager(gridLayoutManager);
        word_list.setAdapter(xiaoYinAdapter);

        // Saved progress for this game: the number of levels passed. It defaults to 0 when nothing
        // has been stored.
        SharedPreferences spf = getSharedPreferences("gameInfo", MODE_PRIVATE);
        //已通过的关卡数，默认0
        mission = spf.getInt("同音字大消除",0);
        //初始化关卡信息
        if(tempMission!=-1&&tempMission<mission){   //选过关卡且所选关卡小于mission时显示所选关卡
            progressTv.setText("第"+tempMission+"关 "+(index+1)+"/10");
        }else{
            progressTv.setText("第"+(mission+1)+"关 "+(index+1)+"/10");  //其他情况根据mission取

        }

        //初始化选关列表
        for (int i = 0; i < 15; i++) {
            point.add(""+i);
        }
        levelAdapter = new PointsItemAdapter(point,mission,getApplicationContext());
        levelAdapter.setClick(new PointsItemAdapter.Click() {
            @Override
            public void click(int position) {
                // Picking a level clears all question state before loading, so the first question
                // of that level is shown.
                index = 0;
                end.clear();
                data.clear();
                allQuestion.clear();//先清空
                // For example, position 0 selects level 1.
                tempMission=position+1;
                points_item.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                progressTv.setText("第"+tempMission+"关 "+(index+1)+"/10");//index+1是当前题目的序号
                initData();     //必须要initData得到而后才有setinfo
            }
        });
        GridLayoutManager levelLayoutManager = new GridLayoutManager(this,3);
        points_item.setLayoutManager(levelLayoutManager);
        points_item.setAdapter(levelAdapter);

        //音效
        soundPool=new SoundPool.Builder().build();
        soundId = soundPool.load(this,R.raw.xiaoxiao,1);
        errorId = soundPool.load(this,R.raw.error,1);


    }

    /**
     * 倒计时
     */
    public void setCounter(){
        // 60000 ms in total with a tick every 1000 ms; the label shows whole seconds left, so
        // 42500 ms displays "42".
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                lessTime.setText(l/1000+"");
            }

            @Override
            public void onFinish() {
                //声音
                soundPool.play(errorId,1,1,1,0,1);
                //弹出对话框

                time_up_img.setImageResource(R.drawable.bg_shijiandao);
                title_time_up.setText("时间到");
                msg = "获得游戏积分<font color='#3DD8A6'>10</font>";
                message.setText(Html.fromHtml(msg));
                alert.setVisibility(View.VISIBLE);
                cover.setVisibility(View.VISIBLE);
                animateAlert();
                endType="时间到";
                // The label "重来" makes dismissing the alert reload the current question.
                next.setText("重来");
            }
        }.start();
    }

    @Override
    public void click(TextView content,TextView pinyin) {
        //如果这次点击的view和上次相同，则取消选中
        if(content==lastContent){
            lastContent.setBackgroundResource(R.drawable.word);
            this.lastContent=null;
            contentCp=null;
            clickCount--;
            textViews.remove(content);
            return;
        }
        clickCount++; //记录点击次数，奇数就变成点击效果，偶数判定是否与上一个选择框的内容相同
        if(clickCount%2==0){
            // An even count with no pending tile has nothing to compare against, so the increment
            // is undone to keep the parity.
            if(lastContent==null){ //没有上一个选中的选择框，撤回这次计数
                clickCount--;
                return;
            }
            // Both pinyin strings are added to end, so end grows by two for each matched pair.
            if(lastPinyin.getText().equals(pinyin.getText())){
                end.add(lastPinyin.getText().toString());
                end.add(pinyin.getText().toString());
                lastContent.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                // A new smasher is created for each match, which replaces the one the restore loop
                // will use.
                smasher = new ParticleSmasher(this);
                smasher.with(lastContent).setStyle(2).start();
                smasher.with(content).setStyle(2).start();
                soundPool.play(soundId,1,1,1,0,1);
            }else{
                // Both tiles end up with the default background.
                content.setBackgroundResource(R.drawable.word_click);
                lastContent.setBackgroundResource(R.drawable.word);
                content.setBackgroundResource(R.drawable.word);
                // A mismatch sets index back to 0, so a retry starts again from the level's first
                // question.
                index=0;
                soundPool.play(errorId,1,1,1,0,1);


                msg = "挑战失败";
                title_time_up.setText("答题错误");
                message.setText(msg);
                cover.setVisibility(View.VISIBLE);
                alert.setVisibility(View.VISIBLE);


                animateAlert();
                time_up_img.setImageResource(R.drawable.bg_shijiandao);
                next.setText("重来");
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
            }
        }else{  //奇数，一点，就是点击的状态
            content.setBackgroundResource(R.drawable.word_click);
        }

        // Each tapped tile is recorded so the next button can show it again; key and value are the
        // same view.
        textViews.put(content,content);    //添加map

        // The current tile becomes the reference for the next tap, including after a match.
        lastContent=content;
        lastPinyin=pinyin;
        // When end holds as many entries as there are tiles, every tile is gone; for example, 8
        // tiles need 4 matches.
        if(end.size()==data.size()){    //所有选择框都已消除，本题完成
            index++;
            title_time_up.setText("答题成功");
            time_up_img.setImageResource(R.drawable.bg_datiwancheng);
            msg = "获得游戏积分<font color='#3DD8A6'>10</font>";
            message.setText(Html.fromHtml("获得游戏积分<font color='#3DD8A6'>10</font>"));
            alert.setVisibility(View.VISIBLE);
            cover.setVisibility(View.VISIBLE);

            animateAlert();
            // The timer is stopped so onFinish cannot overwrite this success alert.
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
            // Reaching index 9 finishes the level: progress is updated first, because initData
            // builds its query from tempMission and mission.
            if(index==9){   //本关完成
                index=0;
                updateGameInfo();   //更新tempMission和mission
                initData(); //初始化setinfo
                // The value 15 matches the number of levels in the picker; once it is reached the
                // next button is hidden.
                if(mission!=15){
                    title_time_up.setText("恭喜您解锁了下一关");
                    next.setText("下一关");
                }else{
                    title_time_up.setText("恭喜您已通关");
                    next.setText("排行榜");
                    next.setVisibility(View.GONE);
                }
            }else{
                next.setText("下一题");
            }
            endType = "正确完成";
        }
    }


    /**
     * Replaying a passed level only advances tempMission. Otherwise mission goes up, is written
     * to disk with commit, and the pick is dropped so the next level follows mission.
     */
    private void updateGameInfo(){      //完成本关之后调用，用来更新tempMission和mission的值
        // For example, with mission 3 and level 2 picked, tempMission becomes 3 and mission stays.
        // With no pick, mission becomes 4, it is saved, and the next query asks for level 5.
        if(tempMission!=-1 && tempMission<=mission){
            tempMission++;
        }else{
            mission++;
            tempMission=-1;
            SharedPreferences sp = getSharedPreferences("gameInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("同音字大消除",mission);
            // commit writes synchronously and its boolean result is not checked.
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:    //关闭选关弹出
                cover.setVisibility(View.GONE);
                points_item.setVisibility(View.GONE);
                break;
            case R.id.back:     //返回
                finish();
                break;
            case R.id.btn_guangqia: //去选关按钮，显示选关列表和遮罩
                cover.setVisibility(View.VISIBLE);
                points_item.setVisibility(View.VISIBLE);
                break;
            case R.id.exit:
                finish();   //就是finish
                break;
            case R.id.next: //tips中的按钮设置的名字和事件
                // The running timer is cancelled before any new one is started on dismissal.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }
                // Tiles hidden by matches are shown again before the grid is rebuilt.
                for (TextView textView1 : textViews.keySet()) { //重新显示点过的选择框
                    textView1.setVisibility(View.VISIBLE);
                }
                clickCount=0;
                lastContent=null;
                end.clear();
                endCp.clear();
                // The fade runs first; the state changes happen in onAnimationEnd, after the alert
                // has faded.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
                alert.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        alert.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                        // The button label selects the action. "重来" resets the adapter and reloads
                        // the question at the current index. "下一关" only restarts the timer,
                        // because the next level was already fetched when this level ended. "排行榜"
                        // starts this activity again with a type extra. Any other label moves on
                        // to the next question.
                        if(next.getText().toString().equals("重来")){
                            //失败或时间到，重置当前题目
                            xiaoYinAdapter.setInit(smasher);
                            getNextQuestion();
                            setCounter();
                        }else if(next.getText().toString().equals("下一关")){
                            //通过本关
                            setCounter();
                            index=0;
                        }else if (next.getText().toString().equals("排行榜")){
                            Intent intent = new Intent(XiaoYinGameActivity.this,XiaoYinGameActivity.class);
                            intent.putExtra("type","同音");
                            startActivity(intent);
                        }else{
                            //下一题
                            getNextQuestion();
                            setCounter();
                        }
                        // The progress label is recomputed because index may have changed.
                        if(tempMission!=-1){
                            progressTv.setText("第"+tempMission+"关 "+(index+1)+"/10");
                        }else{
                            progressTv.setText("第"+(mission+1)+"关 "+(index+1)+"/10");
                        }
                        //还原选择框的状态
                        for (TextView textView : textViews.keySet()) {
                            // A null smasher means no tile has been smashed yet, so nothing needs
                            // restoring.
                            if (smasher==null){break;}  //还没有消除过选择框
                            if (textView==null){continue;}
                            smasher.reShowView(textView);
                            textView.setBackgroundResource(R.drawable.word);    //恢复默认背景
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void animateAlert(){


        // The alert springs toward a Y translation of 0, starting at 5000 px/s; the very low
        // stiffness and low-bouncy damping make it settle slowly with a bounce.
        final SpringAnimation springAnimation=
                new SpringAnimation(alert, DynamicAnimation.TRANSLATION_Y,0);
        springAnimation.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
        springAnimation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        springAnimation.setStartVelocity(5000);
        springAnimation.start();
    }


    /**
     * Rebuilds the tiles from allQuestion at the current index. If no questions are loaded it
     * starts a fetch instead, and that fetch's callback builds the tiles.
     */
    public void getNextQuestion(){
        lastContent = null;
        end.clear();
        data.clear();
        if(allQuestion.size()==0){  //题目没有取到，重新获取
            initData();
            return;
        }
        String[] titles = allQuestion.get(index).getTitle().split(":");    //获取第index题目的的内容
        List<Integer> random = RandomUtil.getRandom(titles.length);
        for (Integer integer : random) {
            data.add(titles[integer]);
        }
        xiaoYinAdapter.setInfo(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from touching views after the activity is
        // destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        /*
        * 判断activity是否结束，是的话把map集合textViews清掉
        * */
        if(isFinishing()){
            textViews.clear();
        }
    }


}
