/*
 * Shows and edits one watch holder's base profile: name, SIM number, sex, birthday, height,
 * weight, grade, relation and avatar. onCreate takes a HolderBean from the intent and fills the
 * views from it at once. It then asks the server for the holder's detail, and the
 * GET_HOLDER_DETAIL result becomes holderDetailBean, is merged into the local database row and is
 * drawn again. Pickers, dialogs, the photo callback and the text watcher write their edits into
 * the views or into holderDetailBean and set isChanged. save() copies the views into the detail
 * bean and sends the update; on success the bean is copied into currentHolder, written to the
 * database, and the screen closes.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SexChooseActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.DateWindow;
import com.brasavel.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyHolderBaseInfoActivity extends PictureActivity implements BaseApi.Callback, View.OnClickListener, TextWatcher {
    /**
     * Extra key under which the fetched detail bean is passed to RelationActivity.
     */
    public static final String EXTRA_HOLDERDETAIL_BEAN = "holder_detailbean";
    /**
     * Extra key for the current holder, sent to RelationActivity together with the detail bean.
     */
    public static final String EXTRA_HOLDERBEAN = "holderbean";
    public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
    public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
    public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";

    public static final int REQUEST_QR = 2002;
    /**
     * Request code of the RelationActivity launch; its result carries a relation index under
     * "relation".
     */
    public static final int REQUEST_RELATION = 2001;

    /**
     * Result handled in onActivityResult: "sex_result" 0 means male and 1 means female.
     */
    public static final int REQUEST_CHOOSE_SEX = 11;

    /**
     * Bundle keys under which onSaveInstanceState stores the monitor id, the holder id and the
     * path of a pending photo.
     */
    public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
    public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
    public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
    /**
     * Arrow icons on the editable rows; hideArrowSymbol makes them invisible for non-admins.
     */
    @ViewInject(R.id.icWeight)
    private View icWeight;
    @ViewInject(R.id.icHeight)
    private View icHeight;
    @ViewInject(R.id.icSex)
    private View icSex;
    @ViewInject(R.id.icBirthday)
    private View icBirthday;
    @ViewInject(R.id.icGrade)
    private View icGrade;

    @ViewInject(R.id.ic_avatar)
    private ImageView ic_avatar;
    @ViewInject(R.id.ic_name)
    private ImageView ic_name;
    @ViewInject(R.id.ic_relationship)
    private ImageView ic_relationship;


    /**
     * switchParticularDeviceType sets this row to GONE each time initView runs.
     */
    @ViewInject(R.id.ll_relationship)
    private LinearLayout ll_relationship;
    @ViewInject(R.id.tv_relation)
    private TextView tv_relation;
    /**
     * Holds the SIM number; the save action refuses to send while it is empty.
     */
    @ViewInject(R.id.phone_number)
    private EditText etPhoneNumber;

    @ViewInject(R.id.ll_height)
    private LinearLayout ll_height;
    @ViewInject(R.id.tv_height)
    private TextView tv_height;

    @ViewInject(R.id.ll_weight)
    private LinearLayout ll_weight;
    @ViewInject(R.id.tv_weight)
    private TextView tv_weight;

    @ViewInject(R.id.ll_grade)
    private LinearLayout ll_grade;
    @ViewInject(R.id.tv_grade)
    private TextView tv_grade;

    @ViewInject(R.id.tv_sex)
    private TextView tv_Sex;

    /**
     * Shows the cached avatar loaded through Glide, or a freshly taken picture after
     * handleTakePicture.
     */
    @ViewInject(R.id.avatar)
    private ImageView avatarView;
    @ViewInject(R.id.name)
    private EditText ed_name;
    @ViewInject(R.id.birthday)
    private TextView tv_birthday;

    @ViewInject(R.id.layout_man)
    private View layoutMan;

    @ViewInject(R.id.layout_femail)
    private View layoutFemail;

    @ViewInject(R.id.layout_content)
    private LinearLayout layoutContent;
    /**
     * Both ids come from currentHolder; getHolderDetail only sends a request when both are
     * non-zero.
     */
    private long monitorId;
    private long holderId;
    /**
     * 0 means male, 1 means female, -1 unknown; worked out from the sex label before the sex
     * dialog opens, or read from the sex chooser result.
     */
    private int sexInt;
    /**
     * Set by any edit; the save action ignores taps while it is false, so no request goes out for
     * an untouched form.
     */
    private boolean isChanged;
    /**
     * Birthday picker; initView builds a new one on every call.
     */
    private DateWindow dateWin;
    /**
     * Localized sex labels; the shown label is compared against these to map it back to the "male"
     * or "woman" codes.
     */
    private String femalelUnit;
    private String maleUnit;
    /**
     * Unit suffixes appended to height and weight chosen in the dialogs; save() strips them again
     * before sending.
     */
    private String heightHint;
    private String weightHint;
    private MyChooseDialog myChooseDialog = null;
    /**
     * Path of the photo taken on this screen; save() sends it as the avatar, and it is null when
     * no photo was taken.
     */
    private String mCurrentPhotoPath;
    /**
     * Server-side detail of the holder; null until GET_HOLDER_DETAIL succeeds. isAdmin(), save()
     * and several click handlers depend on it.
     */
    private HolderDetailBean holderDetailBean;
    /**
     * Starts as the intent extra and is later replaced by the database row merged with the server
     * detail.
     */
    private HolderBean currentHolder = null;

    private String deviceType;

    /**
     * The literal text "null" is treated like a missing value by every setter below.
     */
    private String nullValue = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_holder_settings, R.string.detail_jbxx, true);
        // Injection must run before initData, because setPhoneText already writes to etPhoneNumber
        // there.
        ViewUtils.inject(this);
        initData();
        // Without the holder initData has closed the screen, so nothing else is set up.
        if (currentHolder == null) {
            return;
        }
        // The views are filled from the cached holder before the detail request, so the screen
        // shows data while the network call runs.
        initView();
        getHolderDetail();
    }

    /**
     * Applies row visibility and admin mode, builds a new DateWindow with its listener, then fills
     * the views from currentHolder. It runs again after each detail load and after a successful
     * update.
     */
    private void initView() {
        switchParticularDeviceType(deviceType);
        switchToParticularPerssion(deviceType, currentHolder.getIsAdmin());

        dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
        dateWin.setDataListener(new DateWindow.DataListener() {
            @Override
            public void setData(String data) {
                if (!TextUtils.isEmpty(data)) {

                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(data);
                        if (date.getTime() > System.currentTimeMillis()) {
                            ToastUtil.show(ModifyHolderBaseInfoActivity.this, R.string.birthday_after_today);
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Before the detail arrives only the label changes; save() later reads the
                    // label text anyway.
                    if (holderDetailBean != null) {
                        holderDetailBean.setBirthday(data);
                    }
                    tv_birthday.setText(data);
                    isChanged = true;
                }

            }
        });

        showCacheViewText(currentHolder);
    }

    /**
     * Reads the serializable "current_holder" extra and closes the screen if it is absent.
     * Otherwise it fills the phone field, loads the label strings and copies the ids and the
     * device type out of the holder.
     */
    private void initData() {
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            finish();
            return;
        }
        setPhoneText(currentHolder.getSim());

        maleUnit = getResources().getString(R.string.add_capsule_m);
        femalelUnit = getResources().getString(R.string.add_capsule_w);
        heightHint = getResources().getString(R.string.hight_hint);
        weightHint = getResources().getString(R.string.weight_hint);

        monitorId = currentHolder.getMonitorId();
        holderId = currentHolder.getHolderId();

        deviceType = currentHolder.getDevicetype();

    }

    @Override
    protected void onResume() {
        // Rewrites the phone field from currentHolder each time the screen returns, for example
        // from RelationActivity. A stored SIM that is empty or "null" leaves the field as typed.
        super.onResume();
        setPhoneText(currentHolder.getSim());
        // Caps the name input at 16 characters through EditTextUtils.
        EditTextUtils.limitInput(ed_name, 16);
    }

    /**
     * The placeholder avatar depends on sex: a null sex gives the default image, isBoy() gives the
     * boy image, and anything else gives the girl image. Glide shows it until the full avatar
     * loads. The setters skip absent values, so a field without a value keeps its previous text.
     */
    private void showCacheViewText(HolderBean holder) {
        if (holder == null) {
            return;
        }
        setSexText(holder.getSex());
        int reId;
        if (holder.getSex() == null) {
            reId = R.drawable.avatar_1_def;
        } else if (holder.isBoy()) {
            reId = R.drawable.avatar_1_holder_boy;
        } else {
            reId = R.drawable.avatar_1_holder_girl;
        }

        GlideUtil.showImage(this, holder.getFullAvatar(), avatarView, reId);
        setHeightText(holder.getHeight());

        setWeightText(holder.getWeight());

        setNameText(holder.getHolderName());

        setGradeText(holder.getGrade());

        setBirthDayText(holder.getBirthday());
        // Presets the picker so it opens on the stored birthday.
        dateWin.setDate(holder.getBirthday());

        setRelationshipText(holder.getRelation());


    }


    /**
     * Same rendering as showCacheViewText, but from the server detail: sex comes from getGender
     * and the bean draws its own head image.
     */
    private void showViewText(HolderDetailBean holderDetailBean) {
        setSexText(holderDetailBean.getGender());
        holderDetailBean.showHeadOnImageView(this, avatarView);

        setHeightText(holderDetailBean.getHeight());

        setWeightText(holderDetailBean.getWeight());

        setNameText(holderDetailBean.getName());

        setGradeText(holderDetailBean.getGrade());

        setBirthDayText(holderDetailBean.getBirthday());
        dateWin.setDate(holderDetailBean.getBirthday());


        setRelationshipText(holderDetailBean.getRelation());
    }


    /**
     * isAdmin 1 gives a save action in the title bar with this class as listener; any other value
     * clears it and hides the row arrows. The name and phone fields accept input only for admins.
     */
    private void switchToParticularPerssion(String deviceType, int isAdmin) {
        if (isAdmin == 1) {
            setTitleRightMode(3, R.string.save, this);
        } else {
            setTitleRightMode(0, 0, null);
            hideArrowSymbol();
        }
        ed_name.setEnabled(isAdmin == 1);
        ed_name.setClickable(isAdmin == 1);

        etPhoneNumber.setEnabled(isAdmin == 1);
        etPhoneNumber.setClickable(isAdmin == 1);
    }

    private void hideArrowSymbol() {
        ic_avatar.setVisibility(View.INVISIBLE);
        ic_name.setVisibility(View.INVISIBLE);
        icBirthday.setVisibility(View.INVISIBLE);
        icGrade.setVisibility(View.INVISIBLE);
        icHeight.setVisibility(View.INVISIBLE);
        icSex.setVisibility(View.INVISIBLE);
        icWeight.setVisibility(View.INVISIBLE);

    }

    /**
     * The watcher is detached around setText, so filling the field here does not set isChanged.
     * Removing it and adding it back keeps exactly one registration even when no text is set.
     */
    private void setNameText(String name) {
        if (!TextUtils.isEmpty(name)) {
            ed_name.removeTextChangedListener(this);
            ed_name.setText(name);
            ed_name.addTextChangedListener(this);
        } else {
            ed_name.removeTextChangedListener(this);
            ed_name.addTextChangedListener(this);
        }
    }

    /**
     * Same pattern as setNameText; an invalid, empty or "null" SIM leaves the field untouched.
     */
    private void setPhoneText(String phone) {
        if (!StringUtil.isValid(phone) || nullValue.equals(phone)) {
            etPhoneNumber.removeTextChangedListener(this);
            etPhoneNumber.addTextChangedListener(this);
        } else {
            etPhoneNumber.removeTextChangedListener(this);
            etPhoneNumber.setText(phone);
            etPhoneNumber.addTextChangedListener(this);
        }
    }

    /**
     * The stored value is shown without the heightHint suffix; save() only strips the suffix when
     * it is present.
     */
    private void setHeightText(String heightText) {
        if (StringUtil.isValid(heightText) && !nullValue.equals(heightText)) {
            tv_height.setText(heightText);
        }
    }

    private void setWeightText(String weightText) {
        if (StringUtil.isValid(weightText) && !nullValue.equals(weightText)) {
            tv_weight.setText(weightText);
        }
    }

    /**
     * A digits-only value is an index into the add_capsule_grade array, so "2" shows the third
     * entry. An index outside the array leaves the label as it was. Any other text is shown as it
     * is. A digit string too long for an int makes Integer.valueOf throw.
     */
    private void setGradeText(String gradeText) {
        if (StringUtil.isValid(gradeText) && !nullValue.equals(gradeText)) {
            Pattern pattern = Pattern.compile("[\\d]+");
            Matcher matcher = pattern.matcher(gradeText);
            String[] graderesArray = getResources().getStringArray(R.array.add_capsule_grade);
            if (matcher.matches()) {
                int gradeIndex = Integer.valueOf(gradeText);
                if (gradeIndex >= 0 && gradeIndex < graderesArray.length) {
                    tv_grade.setText(graderesArray[gradeIndex]);
                }
            } else if (!TextUtils.isEmpty(gradeText)) {
                tv_grade.setText(gradeText);
            } else {
                tv_grade.setText(graderesArray[0]);
            }
        }
    }

    /**
     * Maps "male" to maleUnit and "woman" to femalelUnit. Unlike the other setters, an absent or
     * unknown value clears the label.
     */
    private void setSexText(String sex) {
        if (!StringUtil.isValid(sex) || nullValue.equals(sex)) {
            tv_Sex.setText("");
        } else {
            if ("male".equals(sex)) {
                tv_Sex.setText(maleUnit);
            } else if ("woman".equals(sex)) {
                tv_Sex.setText(femalelUnit);
            } else {
                tv_Sex.setText("");
            }

        }
    }

    private void setBirthDayText(String birthDayText) {
        if (StringUtil.isValid(birthDayText) && !nullValue.equals(birthDayText)) {
            tv_birthday.setText(birthDayText);
        }
    }

    /**
     * Digits are read as an index into add_capsule_relation, as setGradeText does for grades; any
     * other text is shown as it is.
     */
    private void setRelationshipText(String relationText) {
        if (StringUtil.isValid(relationText)
                && !nullValue.equals(relationText)) {
            Pattern pattern = Pattern.compile("[\\d]+");
            Matcher matcher = pattern.matcher(relationText);
            if (matcher.matches()) {
                int relationIndex = Integer.valueOf(relationText);
                setIndexRelationshipText(relationIndex);
            } else {
                tv_relation.setText(relationText);
            }
        }
    }

    private void setIndexRelationshipText(int position) {
        String[] relationArray = getResources().getStringArray(R.array.add_capsule_relation);
        if (position >= 0 && position < relationArray.length) {
            tv_relation.setText(relationArray[position]);
        }
    }

    /**
     * Linear search that returns the first exact match in add_capsule_relation, or -1 when none
     * matches.
     */
    private int getRelationshipIndex(String realationString) {
        int realtionsIndex = -1;
        String[] relationshipsArray = this.getResources().getStringArray(R.array.add_capsule_relation);
        for (int i = 0; i < relationshipsArray.length; i++) {
            if (relationshipsArray[i].equals(realationString)) {
                realtionsIndex = i;
                break;
            }
        }
        return realtionsIndex;
    }

    /**
     * Reads the admin flag from the server detail, not from currentHolder. The pickers therefore
     * stay inert until the detail has loaded, while the title save action follows
     * currentHolder.getIsAdmin().
     */
    private boolean isAdmin() {
        if (holderDetailBean == null) {
            return false;
        }
        return holderDetailBean.isAdmin();
    }

    @Override
    protected void onDestroy() {
        // Closing the picker first keeps its window from staying attached to a destroyed activity.
        if (dateWin != null && dateWin.isShowing()) {
            dateWin.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The title-bar ids are not in this list; the right one reaches onClick through the listener
     * given to setTitleRightMode.
     */
    @OnClick({R.id.ll_grade, R.id.birthday_button, R.id.layout_Sex, R.id.name_button, R.id.ll_height, R.id.ll_weight,
            R.id.ll_relationship, R.id.ll_avatar, R.id.name_button, R.id.avatar

    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_left:
                // The keyboard is hidden before leaving, so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.act_abs_btn_right:
                InputMethodManager imm4Save = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm4Save.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                if (!isChanged) {
                    return;
                }
                // The phone is checked before the name, so with both empty only the SIM hint is
                // shown.
                if (StringUtil.isEmpty(etPhoneNumber.getText().toString())) {
                    ToastUtil.show(this, R.string.set_capsuleinfo_sim_hint, Toast.LENGTH_LONG);
                    return;
                }
                if (StringUtil.isEmpty(ed_name.getText().toString())) {
                    ToastUtil.show(this, R.string.name_null_value_remide, Toast.LENGTH_LONG);
                    return;
                }
                save();
                break;
            case R.id.ll_avatar:
                // showPopupMenu comes from PictureActivity; a photo taken through it comes back in
                // handleTakePicture.
                if (isAdmin()) {
                    showPopupMenu();
                }
                break;
            case R.id.name_button:
                if (ed_name.getText().length() > 0) {
                    // Puts the cursor before the last character: for "abc" the selection becomes
                    // 2.
                    ed_name.setSelection(ed_name.getText().length() - 1);
                }
                break;
            case R.id.birthday_button:
                if (isAdmin()) {
                    if (holderDetailBean != null) {
                        // Opens the picker on the bean's birthday; nothing happens until the
                        // detail has loaded.
                        dateWin.show(holderDetailBean.getBirthday());
                    }
                }
                break;
            case R.id.layout_Sex:
                if (isAdmin()) {
                    new Intent(this, SexChooseActivity.class);
                    // The current label decides the preselection: maleUnit gives 0, femalelUnit
                    // gives 1, and a blank label gives -1.
                    if (maleUnit.equals(tv_Sex.getText().toString())) {
                        sexInt = 0;
                    } else if (femalelUnit.equals(tv_Sex.getText().toString())) {
                        sexInt = 1;
                    } else {
                        sexInt = -1;
                    }
                    // Type 5 matches the sex branch in MyChooseDialog.onResult.
                    myChooseDialog = new MyChooseDialog(this, 5);
                    myChooseDialog.show();
                    myChooseDialog.setCurrent(sexInt);
                }
                break;
            case R.id.ll_relationship:
                if (holderDetailBean != null) {

                    // The relation screen gets both beans, whether it may save (admin per
                    // currentHolder) and the current relation. Its answer comes back under
                    // REQUEST_RELATION.
                    Intent intent = new Intent(this, RelationActivity.class);
                    intent.putExtra(EXTRA_HOLDERDETAIL_BEAN, holderDetailBean);
                    intent.putExtra(EXTRA_HOLDERBEAN, currentHolder);
                    boolean isAdminBoolean = currentHolder != null && currentHolder.getIsAdmin() == 1;
                    intent.putExtra("need_save", isAdminBoolean);
                    intent.putExtra("relation", currentHolder.getRelation());
                    startActivityForResult(intent, REQUEST_RELATION);
                }

                break;

            case R.id.ll_height:
                if (isAdmin()) {
                    // Type 1 is height. The current text, which may still carry the hint suffix,
                    // is handed over as the preselection.
                    myChooseDialog = new MyChooseDialog(this, 1);
                    myChooseDialog.show();
                    myChooseDialog.setCurrent(tv_height.getText().toString());
                }
                break;
            case R.id.ll_weight:
                if (isAdmin()) {
                    // Type 2 is weight, handled in onResult like height but with the " kg" unit.
                    myChooseDialog = new MyChooseDialog(this, 2);
                    myChooseDialog.show();
                    myChooseDialog.setWeightCurrent(tv_weight.getText().toString());
                }
                break;
            case R.id.ll_grade:
                if (isAdmin()) {
                    // Type 4 is grade; onResult stores the picked index in the detail bean.
                    myChooseDialog = new MyChooseDialog(this, 4);
                    myChooseDialog.show();
                    myChooseDialog.setGradeCurrent(tv_grade.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 自定义选择对话框的回调处理
     */
    class MyChooseDialog extends ChooseDialog {

        public MyChooseDialog(Context context, int type) {
            super(context, type);
        }

        @Override
        protected void onResult(int type, String result, int index) {
            switch (type) {
                case 1:
                    // height
                    String height = result.replace(" cm", "");
                    tv_height.setText(height + heightHint);
                    isChanged = true;
                    break;
                case 2:
                    // weight
                    String weight = result.replace(" kg", "");
                    tv_weight.setText(weight + weightHint);
                    isChanged = true;
                    break;
                case 4:
                    // grade
                    tv_grade.setText(result);
                    // Stores the index as text: picking the fourth entry stores "3", which
                    // setGradeText turns back into the label.
                    holderDetailBean.setGrade(String.valueOf(index));
                    isChanged = true;
                    break;
                case 5:
                    // sex
                    tv_Sex.setText(result);
                    // The picked label is mapped back to a gender code; a label matching neither
                    // unit is stored as "male".
                    if (maleUnit.equals(result)) {
                        holderDetailBean.setGender("male");
                    } else if (femalelUnit.equals(result)) {
                        holderDetailBean.setGender("woman");
                    } else {
                        holderDetailBean.setGender("male");
                    }
                    isChanged = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 拍摄完成回调
     */
    @Override
    public void handleTakePicture(String picture) {
        mCurrentPhotoPath = picture;
        ImageUtils.displayImage(this, avatarView, mCurrentPhotoPath);
        isChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing and leave isChanged as it was.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CHOOSE_SEX:
                if (null == data)
                    return;
                // Only 0 and 1 change the label and the bean; any other value still sets
                // isChanged.
                sexInt = data.getIntExtra("sex_result", -1);
                if (sexInt == 0) {
                    tv_Sex.setText(maleUnit);
                    holderDetailBean.setGender("male");
                } else if (sexInt == 1) {
                    tv_Sex.setText(femalelUnit);
                    holderDetailBean.setGender("woman");
                }
                isChanged = true;

                break;
            case REQUEST_RELATION:
                // The relation index comes back as an int, -1 if missing, and is stored as text in
                // both beans. An index outside the array leaves the label unchanged.
                int relationIndex = data.getIntExtra("relation", -1);
                currentHolder.setRelation(String.valueOf(relationIndex));
                holderDetailBean.setRelation(currentHolder.getRelation());
                String[] relationArray = getResources().getStringArray(R.array.add_capsule_relation);
                if (relationIndex >= 0 && relationIndex < relationArray.length) {
                    tv_relation.setText(relationArray[relationIndex]);
                }
                isChanged = true;
                break;


        }

    }

    /**
     * Grade, gender and relation are already in the bean from the dialogs, so only the text fields
     * are copied here. Height and weight lose their unit suffix, and the avatar is set to the new
     * photo path, which is null if none was taken. Before the detail has loaded nothing is sent.
     */
    private void save() {
        String birthday = tv_birthday.getText().toString();
        String name = ed_name.getText().toString().trim();
        if (holderDetailBean != null) {
            holderDetailBean.setBirthday(birthday);
            holderDetailBean.setName(name);

            holderDetailBean.setHeight(tv_height.getText().toString().replace(heightHint, ""));
            holderDetailBean.setWeight(tv_weight.getText().toString().replace(weightHint, ""));
            holderDetailBean.setMonitorId(monitorId);
            holderDetailBean.setAvatar(mCurrentPhotoPath);
            holderDetailBean.setSim(etPhoneNumber.getText().toString());

            SWHttpApi.updateHolderDetail(this, holderDetailBean);
        }
    }


    /**
     * Shows height, weight and grade and hides the relationship row, whatever device type is
     * passed.
     */
    private void switchParticularDeviceType(String deviceType) {
        ll_height.setVisibility(View.VISIBLE);
        ll_weight.setVisibility(View.VISIBLE);
        ll_grade.setVisibility(View.VISIBLE);
        ll_relationship.setVisibility(View.GONE);
    }

    /**
     * 数据缓存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ModifyHolderBaseInfoActivity.SAVE_INSTANCE_MONITORID, monitorId);
        outState.putLong(ModifyHolderBaseInfoActivity.SAVE_INSTANCE_HOLDERID, holderId);
        outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
    }


    private void getHolderDetail() {
        // With a zero id no request goes out, and the screen keeps the cached values with the
        // pickers inert.
        if (holderId != 0 && monitorId != 0) {
            SWHttpApi.getHolderDetail(this, monitorId, holderId);
        }
    }

    @Override
    public void onStart(ApiEnum ae, Object param) {
        switch (ae) {
            case UPDATE_HOLDER_INFO:
                ProgressHUD.showProgress(this, R.string.processing);
                break;
            default:
                ProgressHUD.showProgress(this, R.string.loading);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> returnBean, Object param) {
        // A failure only dismisses the progress with a message; isChanged stays true, so tapping
        // save again resends.
        if (!success) {
            switch (ae) {
                case UPDATE_HOLDER_INFO:
                    ProgressHUD.dismissProgress(this, false, getResources().getString(R.string.submit_failure));
                    break;
                default:
                    ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
                    break;
            }
            return;
        }
        ProgressHUD.dismissProgress(this);

        switch (ae) {
            case UPDATE_HOLDER_INFO:
                // For the update, the result object is the avatar address returned by the server.
                String avatar = (String) returnBean.getObject();
                if (holderDetailBean == null) {
                    return;
                }
                // Views and admin mode are rebuilt first; then the device type is kept, the detail
                // is copied into currentHolder and the server avatar replaces the full avatar only
                // when one came back. After the database is updated the screen closes.
                initView();
                holderDetailBean.setDeviceType(deviceType);
                holderDetailBean.copyTo(currentHolder);
                if (!TextUtils.isEmpty(avatar)) {
                    currentHolder.setFullAvatar(avatar);
                }
                DBAdapter.updateHolder(this, currentHolder);

                ToastUtil.show(this, getResources().getString(R.string.submit_succeed));
                finish();
                break;

            case GET_HOLDER_DETAIL:
                // When the database already has this holder, the detail is merged into that row
                // and it becomes currentHolder; otherwise the intent's holder stays.
                holderDetailBean = (HolderDetailBean) returnBean.getObject();
                if (holderDetailBean == null) {
                    return;
                }
                HolderBean tempHolderBean = DBAdapter.getHolderById(this, holderDetailBean.getHolderId());
                if (tempHolderBean != null) {
                    holderDetailBean.copyTo(tempHolderBean);
                    currentHolder = tempHolderBean;
                    DBAdapter.updateHolder(this, currentHolder);
                }
                initView();
                // initView does not check isFinishing, so this check only skips the redraw from
                // the cache.
                if (isFinishing())
                    return;

                showCacheViewText(currentHolder);
                break;
            case CANCEL_FOLLOW:
                // Deletes the current holder and wipes all local data when none is left. The
                // holder list is then refreshed, and its result decides where the app goes next.
                DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));

                if (DBAdapter.getHolders(this).size() == 0) {
                    DBAdapter.delAllData(this);
                }
                SWHttpApi.getHolderList(ModifyHolderBaseInfoActivity.this, App.getUser(this).getId());
                Toast.makeText(this, getResources().getString(R.string.cancel_succeed), Toast.LENGTH_SHORT).show();
                break;
            case GET_HOLDER_LIST:
                List<HolderBean> holderBeans = (List<HolderBean>) returnBean.getObject();
                // With no holders left the add-device screen opens without a way back; otherwise
                // the main tabs open. Both use CLEAR_TOP, and this screen finishes in either case.
                if (holderBeans.size() == 0) {
                    Intent intent = new Intent(this, AddCapsuleActivity.class);
                    intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case UNBOUND_DEVICE:
                // Same cleanup as CANCEL_FOLLOW, without the toast.
                DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
                // 如果holders表为空
                if (DBAdapter.getHolders(this).size() == 0) {
                    DBAdapter.delAllData(this);
                }
                SWHttpApi.getHolderList(ModifyHolderBaseInfoActivity.this, App.getUser(this).getId());

                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the name or phone field marks the form changed; the setters detach this
        // watcher while they fill the fields.
        isChanged = true;

    }

}
