/*
 * Shows and edits the user's profile settings as a table with a photo section and an info section
 * holding name, gender, age, height, weight, walking stride, running stride and step goal. Values
 * come from the first stored ReceiveSettingData row through LitePal. onViewCreated builds the cell
 * models, then the option lists, then one bottom picker dialog per field, and only then attaches
 * the data source and delegate. A tap records the row's index path and opens that row's picker or
 * dialog; on confirm the callback compares with the stored value and, if it differs, updates the
 * cell, reloads the recorded row, writes every stored row and calls BHDataManager. On each
 * reappearance the unit system and step goal are checked again and whatever changed is rebuilt.
 */
package com.cylatec.ctfitpro.app.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.setting.person.AgeTargetCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.person.LengthCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.person.NameGenderCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.person.ProfilePhotoCell;
import com.cylatec.ctfitpro.app.fragments.setting.person.ProfilePhotoCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.person.StrideCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.person.WeightCellModel;
import com.cylatec.ctfitpro.app.managers.TakePortraitManager;
import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;
import com.cylatec.ctfitpro.app.util.DialogUtil;
import com.cylatec.ctfitpro.app.util.EditDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.litepal.LitePal;

/**
 * Implements the portrait callback so that TakePortraitManager, created with this fragment as both
 * host and listener, can hand back the chosen image and its saved path.
 */
public class MyFragment extends BaseFragment
                        implements TakePortraitManager.OnPickPortraitCallback{
    /*data*/
    private int goalSteps;
    /**
     * The index order here is the gender code the picker stores: index 0 is male and any other
     * index is female, which matches how userGender is turned into text when the cell and picker
     * are built.
     */
    private ArrayList<String> genderList = new ArrayList<>();
    /**
     * Filled by initData. Each picker turns a stored value into a wheel index by subtracting the
     * list's first value, or dividing by its step, so the start values and steps used in initData
     * must stay in line with that arithmetic.
     */
    private ArrayList<String> ageList = new ArrayList<>();
    private ArrayList<String> targetStepsList = new ArrayList<>();
    /**
     * Shared as the second wheel of the imperial height, walking stride and running stride
     * pickers. Because it starts at 0 with step 1, an inch value is also its own index.
     */
    private ArrayList<String> inchesList = new ArrayList<>();
    private ArrayList<String> heightMetricList = new ArrayList<>();
    private ArrayList<String> heightImperiaList = new ArrayList<>();
    private ArrayList<String> weightMetricList = new ArrayList<>();
    private ArrayList<String> weightImperiaList = new ArrayList<>();
    private ArrayList<String> strideMetricList = new ArrayList<>();
    private ArrayList<String> strideImperiaList = new ArrayList<>();

    /*view*/
    private TakePortraitManager mTakePortraitManager;
    /**
     * Bound to fragment_me_tableView in onViewCreated. Every picker and dialog callback reloads
     * rows through it, so it must be assigned before any row can be tapped.
     */
    private UITableView mTableView;
    /**
     * Holds the photo section and the info section in the order initViewModels appends them. The
     * data source answers every count, view-type and bind request from this model.
     */
    private UITableViewModel mTableViewModel;
    /**
     * Set on every tap before a picker or dialog opens. Picker callbacks reload this path instead
     * of a fixed row, and onFragmentResult skips the reload while it is still null.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * A snapshot loaded once in initViewModels to seed the cells. Later reads, including every
     * picker callback, query LitePal again with a single-column select instead of reusing this
     * object.
     */
    private ReceiveSettingData receiveSettingData;

    //picker
    private OptionsPickerView genderPickerView, agePickerView, stepsPickerView,
            heightPickerView, weightPickerView, wakePickerView, runPickerView;

    //cell models
    private ProfilePhotoCellModel profilePhotoCellModel;
    /**
     * The cell models are kept in fields so picker callbacks, showName and onViewAppeared can
     * change their values directly before reloading their rows.
     */
    private NameGenderCellModel nameCellModel;
    private NameGenderCellModel genderCellModel;
    private AgeTargetCellModel ageCellModel;
    private LengthCellModel heightCellModel;
    private WeightCellModel weightCellModel;
    /**
     * The walking and running stride cells share StrideCellModel and the same metric and imperial
     * lists, but each reads and writes its own stored column.
     */
    private StrideCellModel wakeStrideCellModel;
    private StrideCellModel runStrideCellModel;
    private AgeTargetCellModel targetStepsCellModel;

    @Override
    protected int getLayoutId() { return R.layout.fragment_my;}

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The cast assumes the layout's fragment_me_tableView view is a UITableView. Every later
        // step uses mTableView.
        mTableView = (UITableView) findViewById(R.id.fragment_me_tableView);
        // Must run first. It loads the stored settings and creates nameCellModel and the other
        // models, which initView and the picker builders write to.
        initViewModels();
        // Fills the option lists before initView builds the pickers, since each picker receives
        // its list through setNPicker while it is being built and indexes into it from its
        // callbacks.
        initData();
        initView();
        // The data source and delegate are attached last, after every cell model and picker
        // exists, so the first bind and the first tap find all the models and pickers they use.
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        // LitePal.findFirst returns null when the table has no rows. The result is used straight
        // away, so a settings row has to exist before this fragment is shown.
        receiveSettingData = LitePal.findFirst(ReceiveSettingData.class);
        // Cached so onViewAppeared can detect a goal changed elsewhere. For example, if the cache
        // holds 8000 and the store still holds 8000, nothing is rebuilt.
        goalSteps = receiveSettingData.goalSteps;

        // Photo section
        UITableViewSectionModel photoSection = mTableViewModel.appendNewSectionModel();
        profilePhotoCellModel = new ProfilePhotoCellModel();
        // MyDelegate switches on this tag to decide what a tap opens, so each model's tag, not its
        // row position, selects the behaviour.
        profilePhotoCellModel.tag = CellTags.CellProfilePhoto;
        profilePhotoCellModel.setTitleText(this.getText(R.string.settings_profile_photo));
        // 设置默认头像图标
        {
            String mLocalFilePath = receiveSettingData.headPortraitPath;
            // A null or empty path falls back to the bundled portrait. The RECOVER branch of
            // onPickPortraitCallback stores an empty path, so a reset portrait lands here on the
            // next load.
            if (TextUtils.isEmpty(mLocalFilePath)){
                profilePhotoCellModel.drawableIcon = ContextCompat.getDrawable(mActivity, R.mipmap.ic_portrait);
            }else {//LocalFilePath
                // Drawable.createFromPath decodes the saved image file and yields null when the
                // file cannot be decoded.
                profilePhotoCellModel.drawableIcon = Drawable.createFromPath(mLocalFilePath);
            }
            // The photo cell is the only row in section 0. Every info row therefore sits in
            // section 1, which the hard-coded NSIndexPath values later in this class rely on.
            photoSection.addCellModel(profilePhotoCellModel);
        }

        // Person info section
        UITableViewSectionModel infoSection = mTableViewModel.appendNewSectionModel();
        //name cell
        nameCellModel = new NameGenderCellModel();
        // Name is row 0 of section 1. showName and the name dialog both reload NSIndexPath(1,0),
        // so this must stay the first cell added to infoSection.
        nameCellModel.tag = CellTags.CellTagsName;
        nameCellModel.setTitleText(this.getText(R.string.my_name));
        // The not-set text is only a placeholder. initView calls showName right after, which
        // replaces it with the stored name.
        nameCellModel.setTextDate(getString(R.string.my_is_not_set));
        infoSection.addCellModel(nameCellModel);

        //gender cell
        genderCellModel = new NameGenderCellModel();
        genderCellModel.tag = CellTags.CellTagsGender;
        genderCellModel.setTitleText(this.getText(R.string.settings_profile_gender));
        // Gender code 0 shows male and every other code shows female, the same split the gender
        // picker's initial label and change listener use.
        if (receiveSettingData.userGender == 0){
            genderCellModel.setTextDate(getString(R.string.settings_profile_gender_male));
        }else {
            genderCellModel.setTextDate(getString(R.string.settings_profile_gender_female));
        }
        infoSection.addCellModel(genderCellModel);

        //age cell
        ageCellModel = new AgeTargetCellModel();
        ageCellModel.tag = CellTags.CellTagsAge;
        ageCellModel.setTitleText(this.getText(R.string.person_age));
        // Age is row 2 of section 1, after name and gender. onViewAppeared's fixed reloads start
        // at row 3, so adding a cell before this point shifts those indexes.
        ageCellModel.setTextDate(receiveSettingData.userAge);
        infoSection.addCellModel(ageCellModel);

        //height cell
        heightCellModel = new LengthCellModel(0);
        // Height is row 3 of section 1. onViewAppeared reloads rows 3 to 6 by position, so height,
        // weight and the two strides must keep this order.
        heightCellModel.tag = CellTags.CellTagsHeight;
        heightCellModel.setTitleText(this.getText(R.string.settings_profile_height));
        heightCellModel.setMetricUnit(getString(R.string.unit_cm));
        heightCellModel.setFootUnit(getString(R.string.unit_foot_ft));
        heightCellModel.setInchUnit(getString(R.string.unit_inch_in));
        // Seeded with the stored metric height, the same value the metric picker saves in
        // centimetres. updateValueText runs only after the unit strings and flag are set, so the
        // text is built from the finished model.
        heightCellModel.mLengthMetric = receiveSettingData.userHeight;
        // A metricSystem of 1 is treated as imperial, and any other value as metric. The same rule
        // is used for every length and weight cell below.
        heightCellModel.setImperial(receiveSettingData.metricSystem == 1);
        heightCellModel.updateValueText();
        infoSection.addCellModel(heightCellModel);

        //weight cell
        weightCellModel = new WeightCellModel();
        weightCellModel.tag = CellTags.CellTagsWeight;
        weightCellModel.setTitleText(this.getText(R.string.settings_profile_weight));
        weightCellModel.metricUnit = getString(R.string.unit_kg);
        weightCellModel.imperialUnit = getString(R.string.unit_lb);
        // Weight is seeded in stored kilograms through setWeightMetric. The imperial weight picker
        // later sets pounds, and getWeightMetric gives back the kilogram value to compare and
        // save.
        weightCellModel.setWeightMetric(receiveSettingData.userWeight);
        weightCellModel.setImperial(receiveSettingData.metricSystem == 1);
        weightCellModel.updateValueText();
        infoSection.addCellModel(weightCellModel);

        //wakeStride cell
        wakeStrideCellModel = new StrideCellModel();
        wakeStrideCellModel.tag = CellTags.CellTagsWakeStride;
        wakeStrideCellModel.setTitleText(this.getText(R.string.settings_sports_walking_stride));
        // The walking stride comes from walkStride in centimetres. As with height, updateValueText
        // is called after the unit strings and flag are set.
        wakeStrideCellModel.strideMetric = receiveSettingData.walkStride;
        wakeStrideCellModel.metricUnit = getString(R.string.unit_cm);
        wakeStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
        wakeStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
        wakeStrideCellModel.setImperial(receiveSettingData.metricSystem == 1);
        wakeStrideCellModel.updateValueText();
        infoSection.addCellModel(wakeStrideCellModel);
        //run cell
        runStrideCellModel = new StrideCellModel();
        runStrideCellModel.tag = CellTags.CellTagsRunStride;
        runStrideCellModel.setTitleText(this.getText(R.string.settings_sports_running_stride));
        // The running stride follows the walking stride's setup but reads runStride, and it is row
        // 6, the last of the unit-sensitive rows reloaded in onViewAppeared.
        runStrideCellModel.strideMetric = receiveSettingData.runStride;
        runStrideCellModel.metricUnit = getString(R.string.unit_cm);
        runStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
        runStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
        runStrideCellModel.setImperial(receiveSettingData.metricSystem == 1);
        runStrideCellModel.updateValueText();
        infoSection.addCellModel(runStrideCellModel);

        //target step cell
        targetStepsCellModel = new AgeTargetCellModel();
        targetStepsCellModel.tag = CellTags.CellTargetSteps;
        targetStepsCellModel.setTitleText(this.getText(R.string.my_target_steps));
        targetStepsCellModel.stepsUnit = getString(R.string.unit_steps);
        // Shows the goal cached just above, so the cell and goalSteps start out equal. The target
        // steps cell is row 7 of section 1, the row onViewAppeared reloads when the goal changes.
        targetStepsCellModel.setTextDate(goalSteps);
        infoSection.addCellModel(targetStepsCellModel);

    }
    private void initView() {
        // The pickers follow the data manager's imperial flag, while the cell models were set from
        // metricSystem. onViewAppeared applies this same flag to the cells.
        boolean isImperiaList = getDataManager().userInfoExtension.isImperial();
        // Must run after initViewModels, since it writes nameCellModel and reloads the name row.
        showName();
        // Gender and age pickers are unit-independent, so they are built only here and never
        // rebuilt by resetDialog.
        showPickerGenderView();
        showPickerAgeView();
        // Builds the height, weight and two stride pickers for one unit system. onViewAppeared
        // calls resetDialog again when the unit flag changes.
        resetDialog(isImperiaList);
        // The steps picker takes its initial position from the goalSteps field rather than a fresh
        // query, so goalSteps must already be set.
        showPickerStepsView();
    }
    /**
     * Each branch reassigns the same four picker fields, so whichever system ran last decides
     * which wheels a tap opens. Both branches start from the stored centimetre and kilogram values
     * and differ only in the wheels and conversions they use.
     */
    private void resetDialog(boolean isImperiaList) {
        if (isImperiaList) {
            showPickerHeightImperiaListView();
            showPickerWeightImperiaListView();
            showPickerWakeImperiaListView();
            showPickerRunImperiaListView();
        }else {
            showPickerHeightMetricListView();
            showPickerWeightMetricListView();
            showPickerWakeMetricListView();
            showPickerRunMetricListView();
        }
    }


    private TakePortraitManager getTakePortraitDelegate() {
        // Created lazily on the first photo tap. Until then onActivityResult has nothing to
        // forward to.
        if (mTakePortraitManager == null){
            mTakePortraitManager = new TakePortraitManager(this, this);
        }
        return mTakePortraitManager;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Read on every appearance so a unit change made on another screen reaches the cells and
        // pickers.
        boolean isImperiaList = getDataManager().userInfoExtension.isImperial();
        // The height model's return value decides for all four unit-sensitive cells. The weight
        // and stride models are switched without their own checks, which keeps them in step
        // because all four were given the same flag together.
        boolean isChange = heightCellModel.setImperial(isImperiaList);
        if (isChange){
            weightCellModel.setImperial(isImperiaList);
            wakeStrideCellModel.setImperial(isImperiaList);
            runStrideCellModel.setImperial(isImperiaList);
            // The pickers are rebuilt because their lists, initial positions and unit labels are
            // fixed when each one is built.
            resetDialog(isImperiaList);
            // Rows 3 to 6 of section 1 are height, weight, walking stride and running stride, by
            // the order initViewModels adds them after name, gender and age. Reordering those
            // cells requires changing these indexes.
            mTableView.reloadRowAtIndexPath(new NSIndexPath(1,3));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(1,4));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(1,5));
            mTableView.reloadRowAtIndexPath(new NSIndexPath(1,6));
        }
        //goalsteps
        ReceiveSettingData rsd1 = LitePal
                .select("goalSteps")
                .findFirst(ReceiveSettingData.class);
        // Only the goalSteps column is selected. On a difference the cache, the cell, row 7 and
        // the picker are all refreshed, because the picker's initial index and label are computed
        // from goalSteps when it is built.
        if (goalSteps != rsd1.goalSteps){
            goalSteps = rsd1.goalSteps;
            targetStepsCellModel.setTextDate(goalSteps);
            mTableView.reloadRowAtIndexPath(new NSIndexPath(1,7));
            showPickerStepsView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call runs before forwarding to the portrait manager.
        super.onActivityResult(requestCode, resultCode, data);
        if (mTakePortraitManager != null){
            // The portrait manager receives every request code and decides on its own whether the
            // result belongs to it.
            mTakePortraitManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPickPortraitCallback(Drawable newDrawable, String path) {
        // RECOVER is a marker path for restoring the default portrait. The drawable is shown and
        // an empty path is saved, which initViewModels reads back as the bundled icon. A null
        // drawable or null path changes nothing.
        if (newDrawable != null && path != null && path.equals("RECOVER")){
            profilePhotoCellModel.drawableIcon = newDrawable;
            // mLastSelectedIndexPath is the photo row, because the action sheet can only be opened
            // by tapping it.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            //update
            ReceiveSettingData rsd = new ReceiveSettingData();
            rsd.headPortraitPath = "";
            // On a fresh LitePal instance, updateAll writes only the fields given non-default
            // values, here the portrait path, and applies them to every stored row.
            rsd.updateAll();
        }else if (newDrawable != null && path != null){
            profilePhotoCellModel.drawableIcon = newDrawable;
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            //update 头像路徑
            ReceiveSettingData rsd = new ReceiveSettingData();
            rsd.headPortraitPath = path;
            rsd.updateAll();
        }
    }
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only a successful result after at least one row tap reloads that row. Cancelled results,
        // and results arriving before any tap, are ignored.
        if (resultCode != Activity.RESULT_OK || mLastSelectedIndexPath == null){ return;}
        mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
    }

    /**
     * Forwards counts, view types and models to mTableViewModel, so the section and row layout is
     * decided entirely by initViewModels.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) { return mTableViewModel.numberOfSections(); }
        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) { return mTableViewModel.numberOfRowsInSection(section); }
        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) { return mTableViewModel.viewTypeAtIndexPath(indexPath); }
        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            //ProfilePhotoCell
            if (viewType == R.layout.cell_my_profile_photo) {
                // The photo cell's view type is its layout id. It gets a 96 dp minimum height,
                // converted to pixels with the application context's display density.
                UITableViewCell cell1 = ProfilePhotoCell.newInstance(getContext());
                cell1.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 96));
                cell1.setSeparatorColor(getColor(R.color.color_line_back));
                cell1.setSeparatorHeight(1f);
                return cell1;
            }
            //EditTableViewCell
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                // Edit cells are set up as single-line fields whose keyboard offers a Done action,
                // with light gray input text.
                EditTableViewCell cell2 = new EditTableViewCell(getContext(), viewType);
                cell2.getEditText().setTextColor(getColor(R.color.uitableview_color_lightGray));  //设置输入文字颜色
                cell2.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);// 设置键盘完成按钮
                cell2.getEditText().setSingleLine();// 单行输入
                // setShowSoftInputOnFocus exists only from API 21, hence the version check. Older
                // devices keep the default focus behaviour.
                if (Build.VERSION.SDK_INT >= 21) {  // 获取焦点时显示软键盘
                    cell2.getEditText().setShowSoftInputOnFocus(true);
                }
                cell2.setSeparatorColor(getColor(R.color.color_line_back));
                cell2.setSeparatorHeight(1f);
                return cell2;
            }
            //UITableViewCell
            UITableViewCell cell3 = new UITableViewCell(getContext(), viewType);
            // Any other view type gets a plain cell. All three kinds share the same separator
            // colour and height, so rows look uniform whatever their type.
            cell3.setSeparatorColor(getColor(R.color.color_line_back));
            cell3.setSeparatorHeight(1f);
            return cell3;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are reused, so each bind replaces the cell's whole model with the one stored
            // at that index path.
            cell.setModel( mTableViewModel.cellModelAtIndexPath(indexPath) );
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }


    /**
     * Handles only taps. It does not change any value itself, but opens the input that will.
     */
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Recorded before dispatch because the picker, dialog and portrait callbacks reload
            // mLastSelectedIndexPath rather than a fixed row.
            mLastSelectedIndexPath = indexPath;

            // Dispatches on the model's tag, and a tag outside the listed cases does nothing. The
            // picker fields used here are whichever instances initView, resetDialog or
            // onViewAppeared stored last.
            switch (mTableViewModel.cellModelAtIndexPath(indexPath).tag) {
                case CellTags.CellProfilePhoto://设置头像
                    getTakePortraitDelegate().showActionSheet();
                    break;
                case CellTags.CellTagsName://姓名
                    inputNameDialog();
                    break;
                case CellTags.CellTagsGender:
                    genderPickerView.show();
                    break;
                case CellTags.CellTagsAge:
                    agePickerView.show();
                    break;
                case CellTags.CellTagsHeight:
                    heightPickerView.show();
                    break;
                case CellTags.CellTagsWeight:
                    weightPickerView.show();
                    break;
                case CellTags.CellTagsWakeStride:
                    wakePickerView.show();
                    break;
                case CellTags.CellTagsRunStride:
                    runPickerView.show();
                    break;
                case CellTags.CellTargetSteps:
                    stepsPickerView.show();
                    break;
            }
        }
    }


    // Cell tags
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CellTags.CellProfilePhoto,
            CellTags.CellTagsName,
            CellTags.CellTagsGender,
            CellTags.CellTagsAge,
            CellTags.CellTagsHeight,
            CellTags.CellTagsWeight,
            CellTags.CellTagsWakeStride,
            CellTags.CellTagsRunStride,
            CellTags.CellTargetSteps,
    })
    public @interface CellTags {
        // Each value is distinct, which the delegate's switch relies on. With SOURCE retention the
        // IntDef check applies only at compile time, so tags are plain ints at run time.
        int CellProfilePhoto = 0x1009; //头像
        int CellTagsName = 0x1001; //昵称
        int CellTagsGender = 0x1002; //性别
        int CellTagsAge = 0x1003; //年龄
        int CellTagsHeight = 0x1004;
        int CellTagsWeight = 0x1005;
        int CellTagsWakeStride = 0x1006;
        int CellTagsRunStride = 0x1007;
        int CellTargetSteps = 0x1008;

    }

    //设置姓名
    private void inputNameDialog() {
        // A new dialog is built on each tap. The listeners capture it as a final local so they can
        // dismiss it.
        final EditDialog editDialog = new EditDialog(getActivity());
        editDialog.setTitle(this.getText(R.string.my_name));//设置标题
        editDialog.setYesOnclickListener(getString(R.string.camera_ok), new EditDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String name) {
                // The cell is updated, row 0 of section 1 reloaded and the dialog dismissed before
                // the database write. Unlike the pickers, the name is saved without comparing it
                // to the stored value and without a BHDataManager call.
                nameCellModel.setTextDate(name);
                mTableView.reloadRowAtIndexPath(new NSIndexPath(1,0));
                editDialog.dismiss();

                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.userName = name;
                // updateAll on a fresh instance writes only userName, applied to every stored row.
                rsd.updateAll();
                // Hides the keyboard with the fragment view's window token once the dialog is
                // gone.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);//强制隐藏键盘
            }
        });
        editDialog.setNoOnclickListener(getString(R.string.btn_cancel), new EditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }
    //获取名字
    private void showName() {
        // Selecting only userName leaves the other fields of the result at their defaults, so only
        // userName is read from it.
        ReceiveSettingData one = LitePal
                .select("userName")
                .findFirst(ReceiveSettingData.class);
        nameCellModel.setTextDate(one.userName);
        // The name cell is row 0 of section 1, after the single-row photo section.
        mTableView.reloadRowAtIndexPath(new NSIndexPath(1,0));
    }
    //获取身高 公制 90 ~ 240
    private void showPickerHeightMetricListView() {
        // The stored height becomes a wheel index by subtracting 90, the first heightMetricList
        // entry. For example, 175 cm gives index 85, whose entry is 175. The stored value has to
        // fall within the list for the index to land on it.
        ReceiveSettingData one1 = LitePal
                .select("userHeight")
                .findFirst(ReceiveSettingData.class);
        int unitHeight = one1.userHeight; // default
        int selectPosition = unitHeight - 90;

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Parses the picked entry and compares it with a fresh read of the stored height,
                // stopping if they are equal, so confirming without moving the wheel causes no
                // write and no BHDataManager call.
                int newHeight = Integer.parseInt(heightMetricList.get(options1));
                ReceiveSettingData one = LitePal
                        .select("userHeight")
                        .findFirst(ReceiveSettingData.class);
                if (one.userHeight == newHeight){ return;}

                // Runs only on a real change. The cell is updated, the tapped row reloaded, the
                // height written to every stored row, and then writeUserMyInfo is called after the
                // write.
                heightCellModel.setLengthMetric(newHeight);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.userHeight = newHeight;
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // Live label while scrolling. It reads the heightPickerView field at call
                        // time, which holds the picker currently shown.
                        String s = heightMetricList.get(options1) + getString(R.string.unit_cm);
                        heightPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(unitHeight + getString(R.string.unit_cm))
                .setTitleText(getString(R.string.settings_profile_height))//设置标题
                .setSelectOptions(selectPosition)
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        // Replaces any earlier height picker, whether metric or imperial. The tap handler shows
        // whichever was assigned last.
        heightPickerView = builder;
        DialogUtil.dialogBottom(heightPickerView);
        // One wheel of centimetre entries. Its indexes are the options1 values the listeners above
        // receive.
        heightPickerView.setNPicker(heightMetricList);
    }
    //获取身高 英制 mLengthFoot mLengthInch
    private void showPickerHeightImperiaListView() {
        ReceiveSettingData one1 = LitePal
                .select("userHeight")
                .findFirst(ReceiveSettingData.class);
        // centimeter_to_FootAndInch gives feet in slot 0 and inches in slot 1. The initial
        // selection subtracts 3 because heightImperiaList starts at 3 feet, while inches index
        // directly. For example, 5 ft 9 in selects entries 2 and 9.
        int[] footAndInch = PickerOptionsUtils.centimeter_to_FootAndInch(one1.userHeight);

        OptionsPickerView footBuilder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Both wheels' entries are parsed and set on the cell model, which then produces
                // the metric height that getLengthMetric returns below.
                String footStr = heightImperiaList.get(options1);
                String inchStr = inchesList.get(options2);
                heightCellModel.setLengthFoot(Integer.parseInt(footStr));
                heightCellModel.setLengthInch(Integer.parseInt(inchStr));
                heightCellModel.updateValueText();
                // Unlike the metric picker, the cell and row are updated before the stored value
                // is compared, so the row redraws even when nothing is saved.
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                // Compared in whole stored units. If the feet-and-inches choice converts to the
                // current stored height, nothing is written and nothing is sent.
                rsd.userHeight = heightCellModel.getLengthMetric();

                ReceiveSettingData one1 = LitePal
                        .select("userHeight")
                        .findFirst(ReceiveSettingData.class);
                if (rsd.userHeight == one1.userHeight){ return;}

                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = heightImperiaList.get(options1) + getString(R.string.unit_foot_ft)
                                + inchesList.get(options2) + getString(R.string.unit_inch_in);
                        heightPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(footAndInch[0] + getString(R.string.unit_foot_ft) + footAndInch[1] + getString(R.string.unit_inch_in))
                .setTitleText(getString(R.string.settings_profile_height))//设置标题
                .setSelectOptions(footAndInch[0] - 3,footAndInch[1])//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        heightPickerView = footBuilder;
        DialogUtil.dialogBottom(heightPickerView);
        // Two wheels: feet from heightImperiaList and inches from the shared inchesList, matching
        // options1 and options2 in the listeners.
        heightPickerView.setNPicker(heightImperiaList, inchesList);
    }

    //获取体重 公制 30 ~ 240
    private void showPickerWeightMetricListView() {
        ReceiveSettingData one1 = LitePal
                .select("userWeight")
                .findFirst(ReceiveSettingData.class);
        int unitWeight = one1.userWeight;
        // Subtracting 30, the first weightMetricList entry, gives the wheel index. For example, 70
        // kg selects index 40.
        int selectPosition = unitWeight - 30;

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picked entry is the new weight in kilograms. It is compared with a fresh
                // read so an unchanged confirm stops before any cell, database or device update.
                int newWeight = Integer.parseInt(weightMetricList.get(options1));

                ReceiveSettingData one = LitePal
                        .select("userWeight")
                        .findFirst(ReceiveSettingData.class);
                if (one.userWeight == newWeight){ return;}

                // The weight goes into the cell model, the tapped row is reloaded, every stored
                // row gets the new userWeight, and writeUserMyInfo follows the write.
                weightCellModel.setWeightMetric(newWeight);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.userWeight = newWeight;
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = weightMetricList.get(options1) + getString(R.string.unit_kg);
                        weightPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(unitWeight + getString(R.string.unit_kg))
                .setTitleText(getString(R.string.settings_profile_weight))//设置标题
                .setSelectOptions(selectPosition)//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        weightPickerView = builder;
        DialogUtil.dialogBottom(weightPickerView);
        // One wheel of kilogram entries, so options1 is an index into weightMetricList.
        weightPickerView.setNPicker(weightMetricList);
    }
    //获取体重 英制 65 ~ 530
    private void showPickerWeightImperiaListView() {
        ReceiveSettingData one1 = LitePal
                .select("userWeight")
                .findFirst(ReceiveSettingData.class);
        // The stored weight is in kilograms and is converted to pounds for the label and for the
        // initial index weightLb - 65, since weightImperiaList starts at 65. For example, 154 lb
        // selects index 89.
        int weightLb = PickerOptionsUtils.kg_to_lb(one1.userWeight);

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String lb = weightImperiaList.get(options1);
                // The pounds choice goes into the cell model, whose getWeightMetric gives the
                // kilogram value that is compared and stored.
                weightCellModel.setWeightImperial(Integer.parseInt(lb));
                weightCellModel.updateValueText();
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);

                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                // The comparison is done in stored kilograms, so a pounds choice that converts to
                // the current weight causes no write and no device update, although the row was
                // already redrawn.
                rsd.userWeight = weightCellModel.getWeightMetric();

                ReceiveSettingData one1 = LitePal
                        .select("userWeight")
                        .findFirst(ReceiveSettingData.class);
                if (rsd.userWeight == one1.userWeight){ return;}

                rsd.updateAll();

                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = weightImperiaList.get(options1) + getString(R.string.unit_lb);
                        weightPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(weightLb + getString(R.string.unit_lb))
                .setTitleText(getString(R.string.settings_profile_weight))//设置标题
                .setSelectOptions(weightLb - 65)//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        weightPickerView = builder;
        DialogUtil.dialogBottom(weightPickerView);
        weightPickerView.setNPicker(weightImperiaList);
    }

    //获取步幅 公制 30 ~ 170
    private void showPickerWakeMetricListView() {
        ReceiveSettingData one1 = LitePal
                .select("walkStride")
                .findFirst(ReceiveSettingData.class);
        int unitHeight = one1.walkStride;
        // Walking stride is stored in centimetres. Subtracting 30, the first strideMetricList
        // entry, gives the index. For example, 75 cm selects index 45.
        int selectPosition = unitHeight - 30;

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Parsed, then compared with a fresh read of walkStride. Equal values return
                // before the cell, row, database or device are touched.
                int newWake = Integer.parseInt(strideMetricList.get(options1));
                ReceiveSettingData one = LitePal
                        .select("walkStride")
                        .findFirst(ReceiveSettingData.class);
                if (one.walkStride == newWake){ return;}

                // Only on change: the model, the tapped row, every stored row's walkStride, and
                // then writeUserMyInfo.
                wakeStrideCellModel.setStrideMetric(newWake);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.walkStride = newWake;
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = strideMetricList.get(options1) + getString(R.string.unit_cm);
                        wakePickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(unitHeight + getString(R.string.unit_cm))
                .setTitleText(getString(R.string.settings_sports_walking_stride)) //设置标题
                .setSelectOptions(selectPosition)//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        wakePickerView = builder;
        DialogUtil.dialogBottom(wakePickerView);
        wakePickerView.setNPicker(strideMetricList);
    }
    //获取步幅 英制 1 ~ 5 foot
    private void showPickerWakeImperiaListView() {
        ReceiveSettingData one1 = LitePal
                .select("walkStride")
                .findFirst(ReceiveSettingData.class);
        // Feet minus 1 selects the feet wheel because strideImperiaList starts at 1, while inches
        // index the shared inchesList directly. For example, 2 ft 6 in selects entries 1 and 6.
        int[] footAndInch = PickerOptionsUtils.centimeter_to_FootAndInch(one1.walkStride);

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String footStr = strideImperiaList.get(options1);
                String inchStr = inchesList.get(options2);
                // The feet and inch entries go into the walking stride model, and getStrideMetric
                // below gives the centimetre value that is compared and saved.
                wakeStrideCellModel.setStrideFoot(Integer.parseInt(footStr));
                wakeStrideCellModel.setStrideInch(Integer.parseInt(inchStr));
                wakeStrideCellModel.updateValueText();
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.walkStride = wakeStrideCellModel.getStrideMetric();
                ReceiveSettingData one1 = LitePal
                        .select("walkStride")
                        .findFirst(ReceiveSettingData.class);
                // The row has already been redrawn by this point. Only the database write and
                // writeUserMyInfo depend on the stored stride having changed.
                if (one1.walkStride == rsd.walkStride){ return;}
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = strideImperiaList.get(options1) + getString(R.string.unit_foot_ft)
                                + inchesList.get(options2) + getString(R.string.unit_inch_in);
                        wakePickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(footAndInch[0] + getString(R.string.unit_foot_ft) + footAndInch[1] + getString(R.string.unit_inch_in))
                .setTitleText(getString(R.string.settings_sports_walking_stride))//设置标题
                .setSelectOptions(footAndInch[0] - 1,footAndInch[1])//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        wakePickerView = builder;
        DialogUtil.dialogBottom(wakePickerView);
        wakePickerView.setNPicker(strideImperiaList, inchesList);
    }

    // 跑步步幅 公制 30 ~ 170
    private void showPickerRunMetricListView() {
        ReceiveSettingData one1 = LitePal
                .select("runStride")
                .findFirst(ReceiveSettingData.class);
        int unitStride = one1.runStride;
        // Running stride uses the same strideMetricList as walking stride, so the same 30 offset
        // applies. For example, 90 cm selects index 60.
        int selectItemPosition = unitStride - 30;

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String str = strideMetricList.get(options1);//步幅
                ReceiveSettingData one = LitePal
                        .select("runStride")
                        .findFirst(ReceiveSettingData.class);
                int newHeight = Integer.parseInt(str);
                // An unchanged running stride returns before any update. Otherwise the model, the
                // tapped row and every stored row's runStride are updated, then writeUserMyInfo is
                // called.
                if (one.runStride == newHeight){ return;}

                runStrideCellModel.setStrideMetric(newHeight);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                rsd.runStride = newHeight;
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = strideMetricList.get(options1) + getString(R.string.unit_cm);
                        runPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(unitStride + getString(R.string.unit_cm))
                .setTitleText(getString(R.string.settings_sports_running_stride))//设置标题
                .setSelectOptions(selectItemPosition)//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        runPickerView = builder;
        DialogUtil.dialogBottom(runPickerView);
        runPickerView.setNPicker(strideMetricList);
    }
    // 跑步步幅 英制 1 ~ 5 foot
    private void showPickerRunImperiaListView() {
        ReceiveSettingData one1 = LitePal
                .select("runStride")
                .findFirst(ReceiveSettingData.class);
        // Same layout as the imperial walking stride picker: feet minus 1 for the feet wheel and
        // inches as their own index, but it reads and writes runStride.
        int[] footAndInch = PickerOptionsUtils.centimeter_to_FootAndInch(one1.runStride);

        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String footStr = strideImperiaList.get(options1);
                String inchStr = inchesList.get(options2);
                runStrideCellModel.setStrideFoot(Integer.parseInt(footStr));
                runStrideCellModel.setStrideInch(Integer.parseInt(inchStr));
                runStrideCellModel.updateValueText();
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);

                //update
                ReceiveSettingData rsd = new ReceiveSettingData();
                // The centimetre value comes back from the running stride model after its feet and
                // inches are set, and it is compared with a fresh read before anything is saved.
                rsd.runStride = runStrideCellModel.getStrideMetric();
                ReceiveSettingData one1 = LitePal
                        .select("runStride")
                        .findFirst(ReceiveSettingData.class);
                if (one1.runStride == rsd.runStride){ return;}
                rsd.updateAll();
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String s = strideImperiaList.get(options1) + getString(R.string.unit_foot_ft)
                                + inchesList.get(options2) + getString(R.string.unit_inch_in);
                        runPickerView.getTextView().setText(s);
                    }
                })
                .setUnitText(footAndInch[0] + getString(R.string.unit_foot_ft) + footAndInch[1] + getString(R.string.unit_inch_in))
                .setTitleText(getString(R.string.settings_sports_running_stride))//设置标题
                .setSelectOptions(footAndInch[0] - 1,footAndInch[1])//设置默认选中
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setContentTextSize(18)//滚轮文字大小
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        runPickerView = builder;
        DialogUtil.dialogBottom(runPickerView);
        runPickerView.setNPicker(strideImperiaList, inchesList);
    }

    //获取性别
    private void showPickerGenderView() {
        ReceiveSettingData one = LitePal
                .select("userGender")
                .findFirst(ReceiveSettingData.class);
        String userGe = "";
        // The stored gender code is used directly as the initial wheel index, since genderList
        // puts male at 0 and female at 1.
        int selectP = one.userGender;
        if (selectP == 0){
            userGe = getString(R.string.settings_profile_gender_male);
        }else {
            userGe = getString(R.string.settings_profile_gender_female);
        }
        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                ReceiveSettingData one1 = LitePal
                        .select("userGender")
                        .findFirst(ReceiveSettingData.class);
                // The wheel index is the gender code itself, so it is compared with the stored
                // code directly, before any change is made.
                if (one1.userGender == options1){ return;}
                String sex = genderList.get(options1);
                genderCellModel.setTextDate(sex);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd1 = new ReceiveSettingData();
                // LitePal's updateAll skips fields left at their Java default, so storing code 0
                // needs setToDefault to force that column. Any other index is assigned and saved
                // normally.
                if (options1 == 0){//男
                    rsd1.setToDefault("userGender");
                }else {//女
                    rsd1.userGender = options1;
                }
                rsd1.updateAll();
                // The profile sync is called only after a real gender change has been written.
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String sex = "";
                        // Index 0 shows male and any other shows female, the same split used for
                        // the initial label above.
                        if (options1 == 0){
                            sex = getString(R.string.settings_profile_gender_male);
                        }else {
                            sex = getString(R.string.settings_profile_gender_female);
                        }
                        genderPickerView.getTextView().setText(sex);
                    }
                })
                .setTitleText(getString(R.string.settings_profile_gender))//设置标题、
                .setUnitText(userGe)
                .setContentTextSize(18)//滚轮文字大小
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setSelectOptions(selectP)//设置默认选中
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        genderPickerView = builder;
        DialogUtil.dialogBottom(genderPickerView);
        // One wheel over genderList, whose order defines the codes compared and stored above.
        genderPickerView.setNPicker(genderList);
    }
    // target steps
    private void showPickerStepsView() {
        // No query here. The initial index (goalSteps - 3000) / 500 uses the cached field because
        // targetStepsList starts at 3000 and rises by 500. For example, 8000 selects index 10, and
        // integer division also maps 8200 to 10.
        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                int mSteps= Integer.parseInt(targetStepsList.get(options1));
                ReceiveSettingData rsd = LitePal
                        .select("goalSteps")
                        .findFirst(ReceiveSettingData.class);
                // A fresh read of goalSteps is compared with the choice, so confirming the current
                // goal writes nothing.
                if (rsd.goalSteps == mSteps){ return;}

                // The cell shows the new goal, but the goalSteps field is left as is.
                // onViewAppeared then sees a difference from the stored value and rebuilds the
                // picker around the new goal.
                targetStepsCellModel.setTextDate(mSteps);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //update
                ReceiveSettingData rsd1 = new ReceiveSettingData();
                rsd1.goalSteps = mSteps;
                rsd1.updateAll();
                // The goal is sent with writeUserSreachInfo, not with the writeUserMyInfo call the
                // profile fields use.
                BHDataManager.getInstance().writeUserSreachInfo();

            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        String str = targetStepsList.get(options1)+ getString(R.string.unit_steps);
                        stepsPickerView.getTextView().setText(str);
                    }
                })
                .setUnitText(goalSteps + getString(R.string.unit_steps))
                .setTitleText(getString(R.string.settings_sports_steps_goal))//设置标题
                .setContentTextSize(18)//滚轮文字大小
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setSelectOptions((goalSteps-3000)/500)//设置默认选中
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        stepsPickerView = builder;
        DialogUtil.dialogBottom(stepsPickerView);
        stepsPickerView.setNPicker(targetStepsList);

    }
    // Age
    private void showPickerAgeView() {
        ReceiveSettingData one = LitePal
                .select("userAge")
                .findFirst(ReceiveSettingData.class);
        // Ages start at 18, so selectP - 18 is the wheel index. For example, age 30 selects index
        // 12, and the label shows the stored age without a unit.
        int selectP = one.userAge;
        OptionsPickerView builder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picked entry is compared with a fresh read of userAge, and an unchanged age
                // returns before the cell or the store is touched.
                int newAge = Integer.parseInt(ageList.get(options1));
                ReceiveSettingData rsd = LitePal
                        .select("userAge")
                        .findFirst(ReceiveSettingData.class);
                if (rsd.userAge == newAge){ return;}
                ageCellModel.setTextDate(newAge);
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                //Update
                ReceiveSettingData rsd1 = new ReceiveSettingData();
                rsd1.userAge = newAge;
                rsd1.updateAll();
                // Called only after the new age has been written to every stored row.
                BHDataManager.getInstance().writeUserMyInfo();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // The live label shows the bare number, unlike the other pickers, which
                        // append a unit string.
                        agePickerView.getTextView().setText(ageList.get(options1));
                    }
                })
                .setUnitText(String.valueOf(selectP))
                .setTitleText(getString(R.string.person_age))//设置标题
                .setContentTextSize(18)//滚轮文字大小
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setSelectOptions(selectP-18)//设置默认选中 18 - 100
                .setBgColor(Color.BLACK)//滚轮背景颜色  Night mode
                .setTitleBgColor(Color.BLACK)//设置标题栏颜色
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        agePickerView = builder;
        DialogUtil.dialogBottom(agePickerView);
        agePickerView.setNPicker(ageList);
    }

    private void initData() {
        // GENDER
        genderList.add(getString(R.string.settings_profile_gender_male));
        // genderList is appended to rather than replaced like the other lists, so its order, male
        // then female, sets the gender codes 0 and 1.
        genderList.add(getString(R.string.settings_profile_gender_female));

        // AGE
        ageList = PickerOptionsUtils.createNumberOptions(18,100,1);

        // target step
        targetStepsList = PickerOptionsUtils.createNumberOptions(3000,30000,500);

        // foot & inch
        inchesList = PickerOptionsUtils.createNumberOptions(0,11,1);

        // height 雙單位
        heightMetricList = PickerOptionsUtils.createNumberOptions(90,240,1);
        // Imperial height offers whole feet starting at 3, paired with inchesList for inches.
        // Metric height is a single wheel of centimetre entries from 90.
        heightImperiaList = PickerOptionsUtils.createNumberOptions(3,7,1);

        // weight
        weightMetricList = PickerOptionsUtils.createNumberOptions(30,240,1);
        // The pound list has its own start of 65, which the imperial weight picker subtracts to
        // find its initial index.
        weightImperiaList = PickerOptionsUtils.createNumberOptions(65,530,1);

        // step stride
        strideMetricList = PickerOptionsUtils.createNumberOptions(30,170,1);
        // Stride feet start at 1, matching the minus-one offset in both imperial stride pickers.
        // The metric stride list's start of 30 matches their minus-30 offset.
        strideImperiaList = PickerOptionsUtils.createNumberOptions(1,5,1);
    }
}
