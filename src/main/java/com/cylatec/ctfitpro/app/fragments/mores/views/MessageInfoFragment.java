/*
 * Builds the message-push settings screen: a table with a notification-access row, a master switch
 * row and start/end remind-time rows, plus per-app notice lists stored as NoticePersonalInfo
 * records (flag "0" personal, flag "1" system). On view creation it fills the table models from
 * the first stored ReceiveSettingData row, wires the tab buttons and the notice switch, then
 * starts MyTask, which adds newly found non-system apps to the database and loads both lists.
 * onResume rebuilds the two hour pickers from the stored hours, and a pick only changes the time
 * cell models. Save copies the switch and times into every ReceiveSettingData row, then writes to
 * the device when connected or sets the protocol update-setting flag.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.util.NoticeUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.more.TimePickerCellModel;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.DialogUtil;
import app.ralnovan.ancs.AncsHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 消息推送的具体二级界面
 *
 */
public class MessageInfoFragment extends BaseFragment {
    /**
     * Cell id given to the permission row; the click delegate matches it to launch the permission
     * request instead of a picker.
     */
    private static final int CELL_ID_AUTHORITY = 0;
    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private UITableViewCellModel mMonitoringNotificationCellModel;
    /**
     * Must be set by the caller before onViewCreated: initViewModels reads enabled, and Save
     * writes enabled back and refreshes its value text.
     */
    public SettingsMoreCellModel moreCellModel;
    public int requestCode;
    private UITableViewModel mTableViewModel;
    private UITableView mTableView;
    /**
     * Set on every table click; the picker callbacks and onFragmentResult reload this row, so it
     * must point at the cell that opened them.
     */
    private NSIndexPath mLastSelectedIndexPath;
    private LinearLayout perLinearLayout, syeLinearLayout;
    private boolean isCheck;
    /**
     * These lists are handed by reference to the adapters; they are only changed in place (clear
     * then addAll) so the adapters keep seeing the same objects.
     */
    private List<NoticePersonalInfo> personalInfos = new ArrayList<>();
    private List<NoticePersonalInfo> systemInfos = new ArrayList<>();
    private Switch switchButton;
    private TextView personalBt, systemBt;
    private ListView personalListView,systemListView;
    private OptionsPickerView startPickerView,endPickerView;
    private boolean isFirstSystem;
    private NotificationAdapter personalAdapter, systemAdapter;
    /**
     * Hour of the stored setting or of the latest picker choice; used for the picker unit label
     * and the clamp comparisons.
     */
    private int start, end;
    private MyTask mTask;
    /**
     * Passed to AncsHelper; onActivityResult matches it to refresh the permission row when the
     * user comes back.
     */
    private static final int REQUEST_CODE_AUTHORITY = 5383;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Created before initData because initData starts MyTask, whose onPreExecute opens this
        // dialog.
        mDialog = DialogUtil.createLoadingDialog(getContext(), getString(R.string.dialog_loading));
        // init must run first: initData attaches listeners to views found in init and reads
        // isCheck set there.
        init();
        initData();
    }

    private void init() {
        mTableView = (UITableView) findViewById(R.id.fragment_message_tableView);
        mTableView.setContentBottomOffset(0);
        // Runs right after mTableView is found because it installs the data source and delegate on
        // it.
        initViewModels();
        personalBt = (TextView) findViewById(R.id.textview_personal_notice);
        systemBt = (TextView) findViewById(R.id.textview_system_notice);
        // The system tab button is hidden; the system list is still loaded and given an adapter in
        // initData.
        systemBt.setVisibility(View.GONE);
        switchButton = (Switch) findViewById(R.id.button);
        personalListView = (ListView) findViewById(R.id.listview_personal);
        systemListView = (ListView) findViewById(R.id.listview_system);
        perLinearLayout = (LinearLayout) findViewById(R.id.personal_notice);
        syeLinearLayout = (LinearLayout) findViewById(R.id.system_notice);

        // Stored notice-enable flag; it becomes the initial state of switchButton.
        isCheck = UserDefaults.isNoticeEnable(mActivity);
        isFirstSystem = UserDefaults.isFirstSystem(mActivity);
    }

    private void initData() {
        personalBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //个人消息为白色大字，系统消息为灰色小字，显示个人消息布局
                personalBt.setTextColor(getColor(R.color.writeColor));
                personalBt.setTextSize(18);
                systemBt.setTextColor(getColor(R.color.graynessColor));
                systemBt.setTextSize(15);
                perLinearLayout.setVisibility(View.VISIBLE);
                syeLinearLayout.setVisibility(View.GONE);
            }
        });
        /*
        * 个人消息为灰色小字，系统消息为白色大字，显示系统消息布局
        *
        * */
        systemBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalBt.setTextColor(getColor(R.color.graynessColor));
                personalBt.setTextSize(15);
                systemBt.setTextColor(getColor(R.color.writeColor));
                systemBt.setTextSize(18);
                perLinearLayout.setVisibility(View.GONE);
                syeLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        //接收通知的开关状态保存在本地
        switchButton.setChecked(isCheck);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //保存当前开关状态，并同步更新所有个人消息的状态
                UserDefaults.setNoticeEnable(mActivity, b);
                isCheck = b;
                // Each personal record gets a fresh NoticePersonalInfo carrying only state,
                // updated by id; LitePal ignores fields at their default value, so setToDefault is
                // needed to store 0 instead of leaving the old value.
                for (int i = 0; i < personalInfos.size(); i++) {
                    NoticePersonalInfo noticeInfo = new NoticePersonalInfo();
                    //开关打开时设置为1，否则恢复为默认值
                    if (b) {
                        noticeInfo.state = 1;
                    } else {
                        noticeInfo.setToDefault("state");
                    }
                    noticeInfo.update(personalInfos.get(i).id);
                }
                // Reloads the personal rows so in-memory states match what was just written;
                // filling the same list keeps the adapter linked.
                personalInfos.clear();
                personalInfos.addAll(LitePal.where("flag = ?", "0").find(NoticePersonalInfo.class));
                personalAdapter.notifyDataSetChanged();
            }
        });
        //开启一个线程，因为需要获取所有手机App的名字
        mTask = new MyTask();
        mTask.execute();
        systemAdapter = new NotificationAdapter(systemInfos, mActivity);
        systemListView.setAdapter(systemAdapter);
        //个人消息列表的适配器
        personalAdapter = new NotificationAdapter(personalInfos, mActivity);
        personalListView.setAdapter(personalAdapter);
    }

    /**
     * 初始化设置列表的数据模型
     **/
    private void initViewModels() {
        // The first stored ReceiveSettingData row supplies the time format and the saved remind
        // hours and minutes for the cells.
        ReceiveSettingData receiveSettingData = LitePal.findFirst(ReceiveSettingData.class);
        final int timeFormat = receiveSettingData.timeFormat;
        mTableViewModel = new UITableViewModel();

        //Set monitoring notification authority cell model.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionFooterTitle(getText(R.string.notice_message_push_permission_remind_text));
        mMonitoringNotificationCellModel = new UITableViewCellModel();
        mMonitoringNotificationCellModel.setCellId(CELL_ID_AUTHORITY);
        mMonitoringNotificationCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        mMonitoringNotificationCellModel.accessoryType = 3;
        mMonitoringNotificationCellModel.setTitleText(getText(R.string.settings_permission_access_notification));
        sectionModel.addCellModel(mMonitoringNotificationCellModel);

        //Set switch cell model.
        sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        // The switch starts from the caller's moreCellModel, not from the stored
        // messageRemindSwitch.
        switchCellModel.checked = moreCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);

        //Set time of remind cell model.
        sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getString(R.string.message_remind_time_quantum));
        sectionModel.setSectionFooterTitle(getString(R.string.remind_time_end_greater_than_start));
        startTimeCellModel = new TimePickerCellModel();
        startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
        // Start times use minute 0 and end times minute 59, the same minutes the picker callbacks
        // build their dates with.
        startTimeCellModel.setBlockMinute(0);
        startTimeCellModel.setDate(CalendarUtils.dateFromHour(receiveSettingData.messageRemindStartHour, receiveSettingData.messageRemindStartMinute));
        // A timeFormat of 1 switches both time cells to 12-hour display.
        startTimeCellModel.setIs12Hours(timeFormat == 1);
        sectionModel.addCellModel(startTimeCellModel);
        endTimeCellModel = new TimePickerCellModel();
        endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
        endTimeCellModel.setBlockMinute(59);
        endTimeCellModel.setDate(CalendarUtils.dateFromHour(receiveSettingData.messageRemindEndHour, receiveSettingData.messageRemindEndMinute));
        endTimeCellModel.setIs12Hours(timeFormat == 1);
        sectionModel.addCellModel(endTimeCellModel);

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pickers are rebuilt on every resume from the stored hours, so their initial selection
        // follows the saved settings, not an unsaved cell value.
        showPickerStartView();
        showPickerEndView();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Permission state is checked again each time the view appears, since access may have
        // changed in system settings, then the table is redrawn.
        updateNotificationMonitoringAuthority();
        mTableView.reload(false);
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.setting_more_message_push);
        bar.setRightButtonTitle(getString(R.string.btn_save));
        //点击保存时保存设置并写入手环
        bar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the switch state back to the caller's model and returns RESULT_OK so the
                // calling screen can refresh.
                moreCellModel.enabled = switchCellModel.checked;
                moreCellModel.updateValueText();
                setResult(Activity.RESULT_OK);

                // A fresh instance only carries the fields set here, and updateAll applies them to
                // all rows; zero values need setToDefault because LitePal skips default-valued
                // fields, e.g. a start of 00:00 would otherwise keep the old hour and minute.
                ReceiveSettingData receiveSettingData = new ReceiveSettingData();
                if (switchCellModel.checked) {
                    receiveSettingData.messageRemindSwitch = 1;
                } else {
                    receiveSettingData.setToDefault("messageRemindSwitch");
                }
                if (startTimeCellModel.hour == 0) {
                    receiveSettingData.setToDefault("messageRemindStartHour");
                } else {
                    receiveSettingData.messageRemindStartHour = startTimeCellModel.hour;
                }

                if (startTimeCellModel.minute == 0) {
                    receiveSettingData.setToDefault("messageRemindStartMinute");
                } else {
                    receiveSettingData.messageRemindStartMinute = startTimeCellModel.minute;
                }

                if (endTimeCellModel.hour == 0) {
                    receiveSettingData.setToDefault("messageRemindEndHour");
                } else {
                    receiveSettingData.messageRemindEndHour = endTimeCellModel.hour;
                }

                if (endTimeCellModel.minute == 0) {
                    receiveSettingData.setToDefault("messageRemindEndMinute");
                } else {
                    receiveSettingData.messageRemindEndMinute = endTimeCellModel.minute;
                }

                receiveSettingData.updateAll();

                //写入手环
                if (!BHUartBinder.getInstance().isConnected()) {
                    com.zaltator.protocol.UserDefaults.setUpdateSetting(getContext(), true);
                    Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                } else {
                    BHDataManager.getInstance().writeUserMsgInfo();
                }
            }
        });
        bar.setFillStatusBar(true);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only a RESULT_OK result reloads the row that was last clicked.
        if (resultCode == Activity.RESULT_OK) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the permission request returns, the access state is checked again and only the
        // permission row is reloaded, found through its cell model.
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            updateNotificationMonitoringAuthority();
            mTableView.reloadRowAtIndexPath(mTableViewModel.indexPathForCellModel(mMonitoringNotificationCellModel));
        }
    }

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Remembered for the picker callbacks, which reload this row after a selection.
            mLastSelectedIndexPath = indexPath;

            //处理通知栏通知监测权限相关事件
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // The permission row is matched by cell id first and returns early, so it never opens
            // a picker.
            if (cellModel.getCellId() == CELL_ID_AUTHORITY) {
                AncsHelper.requestPermissionForAncs(MessageInfoFragment.this, REQUEST_CODE_AUTHORITY);
                return;
            }
            // Section 2 row 0 is the start cell and row 1 the end cell, matching initViewModels;
            // both pickers exist because onResume builds them before any click.
            if (indexPath.section == 2 && indexPath.row == 0) {
                startPickerView.show();
            } else if (indexPath.section == 2 && indexPath.row == 1) {
                endPickerView.show();
            }
        }
    };

    /**
     * Wraps the bitmap with the fragment resources so it is scaled for the screen density.
     */
    private Drawable bitmapToDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable;
    }

    /**
     * Decodes the icon bytes stored on a record; null input gives null, and BitmapFactory also
     * returns null for bytes it cannot decode.
     */
    public Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }

    private void getAppList() {
        // Flags 0 asks for the basic package info of every installed package.
        List<PackageInfo> packageInfos = mActivity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            String name = packageInfo.applicationInfo.loadLabel(mActivity.getPackageManager()).toString();
            // Only packages whose FLAG_SYSTEM bit is clear are recorded.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Names are queried again for each package so records saved earlier in this loop
                // count; e.g. two packages with the same label give one record.
                List<NoticePersonalInfo> infosTemp = LitePal.select("name").where("flag = ?", "0").find(NoticePersonalInfo.class);
                // The app itself is left out, matched by its label.
                if (name.equals(getString(R.string.app_name))) continue;
                boolean state = true;
                for (int j = 0; j < infosTemp.size(); j++) {
                    if (infosTemp.get(j).name.equals(name)) {
                        state = false;
                    }
                }
                // A new app is saved as a personal record (flag 0) with state 1 and its icon
                // bytes; apps already recorded keep their stored state.
                if (state) {
                    NoticePersonalInfo noticeInfo = new NoticePersonalInfo();
                    noticeInfo.name = name;
                    noticeInfo.packageName = packageInfo.packageName;
                    noticeInfo.state = 1;
                    noticeInfo.image = NoticeUtils.img(NoticeUtils.DrawableToBitmap(packageInfo.applicationInfo.loadIcon(mActivity.getPackageManager())));
                    noticeInfo.flag = 0;
                    noticeInfo.save();
                }
            }
        }
    }
    /**
     * Forwards the section, row, view-type and title queries to mTableViewModel, so changing the
     * models and reloading is how the table changes.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Switch rows get SwitchTableViewCell; every other view type gets a plain cell with a
            // 1-pixel separator.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                cell = new SwitchTableViewCell(getContext(), viewType);
            } else {
                cell = new UITableViewCell<>(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // The cell draws from its model, so a model change only shows after the row is
            // reloaded and bound again.
            cell.setModel(cellModel);
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }

    /**
     * Shows one NoticePersonalInfo per row with icon, name and state switch; it keeps the list it
     * is given, so changes to that list show after notifyDataSetChanged.
     */
    class NotificationAdapter extends BaseAdapter {
        private List<NoticePersonalInfo> packageInfoList;
        private Context mContext;

        public NotificationAdapter(List<NoticePersonalInfo> packageInfoList, Context mContext) {
            this.packageInfoList = packageInfoList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return packageInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return packageInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored in the view tag instead of looking up the
            // child views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = convertView.findViewById(R.id.item_imageview);
                viewHolder.textView = convertView.findViewById(R.id.item_textview);
                viewHolder.imageSwicth = convertView.findViewById(R.id.item_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.imageView.setImageDrawable(bitmapToDrawable(getBitmapFromByte(packageInfoList.get(position).image)));
            viewHolder.textView.setText(packageInfoList.get(position).name);
            // The old listener is removed before setChecked so a recycled row does not write the
            // new state to the record of its previous position.
            viewHolder.imageSwicth.setOnCheckedChangeListener(null);
            if (packageInfoList.get(position).state == 0) {
                viewHolder.imageSwicth.setChecked(false);
            } else {
                viewHolder.imageSwicth.setChecked(true);
            }
            viewHolder.imageSwicth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // A toggle updates the in-memory item, so the row shows the same state when
                    // rebound after scrolling, and updates only the state column of the row with
                    // that id.
                    int id = packageInfoList.get(position).id;
                    packageInfoList.get(position).state = b ? 1 : 0;
                    NoticePersonalInfo noticePersonalInfo = new NoticePersonalInfo();
                    if (b) {
                        noticePersonalInfo.state = 1;
                    } else {
                        noticePersonalInfo.setToDefault("state");
                    }
                    noticePersonalInfo.update(id);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three child views of a list row in the view tag.
     */
    class ViewHolder {
        Switch imageSwicth;
        ImageView imageView;
        TextView textView;
    }

    /**
     * Only updates the detail text of the permission cell model; the caller must reload that row
     * to show it.
     */
    private void updateNotificationMonitoringAuthority() {
        if (AncsHelper.checkAncsPermission(mActivity.getApplicationContext())) {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_authorized));
        } else {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_unauthorized));
        }
    }

    private void showPickerStartView() {
        // Only the start hour column is loaded; it seeds start, the unit label and the
        // first-column selection.
        ReceiveSettingData receiveSettingData = LitePal.select("messageRemindStartHour")
                .findFirst(ReceiveSettingData.class);
        start = receiveSettingData.messageRemindStartHour;
        startPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ReceiveSettingData receiveSettingData = LitePal.select("messageRemindEndHour").findFirst(ReceiveSettingData.class);
                // options1 indexes the hour list; if the chosen hour is at or after the stored end
                // hour the start is clamped to it, e.g. stored end 18 and choice 20 gives 18:00,
                // choice 9 gives 09:00.
                start = Integer.parseInt(startTimeCellModel.getListHour().get(options1));
                if (start >= receiveSettingData.messageRemindEndHour) {
                    startTimeCellModel.setDate(CalendarUtils.dateFromHour(receiveSettingData.messageRemindEndHour, 0));
                } else {
                    startTimeCellModel.setDate(CalendarUtils.dateFromHour(start, 0));
                }
                // Reloads the row that opened the picker so the new start time shows.
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        // While the wheel scrolls, the picker text follows the unit label of the
                        // highlighted hour.
                        CharSequence result = startTimeCellModel.getUnitName(CalendarUtils.dateFromHour(Integer.parseInt(startTimeCellModel.getListHour().get(options1)), 0));
                        startPickerView.getTextView().setText(result);
                    }
                })
                .setUnitText(startTimeCellModel.getUnitName(CalendarUtils.dateFromHour(start, 0)).toString())
                .setTitleText(getString(R.string.all_StartTime))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions(receiveSettingData.messageRemindStartHour, 0)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(startPickerView);
        // Hour and minute lists fill the two wheels; only the hour choice (options1) is used, with
        // the minute fixed by the callback.
        startPickerView.setNPicker(startTimeCellModel.getListHour(), startTimeCellModel.getListMinute());

    }

    private void showPickerEndView() {
        ReceiveSettingData receiveSettingData = LitePal.select("messageRemindEndHour").findFirst(ReceiveSettingData.class);
        end = receiveSettingData.messageRemindEndHour;
        endPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ReceiveSettingData receiveSettingData = LitePal.select("messageRemindStartHour").findFirst(ReceiveSettingData.class);
                // If the chosen hour is at or before the stored start hour, the end becomes that
                // start hour at minute 59, e.g. stored start 8 and choice 6 gives 08:59, choice 22
                // gives 22:59.
                end = Integer.parseInt(endTimeCellModel.getListHour().get(options1));
                if (end <= receiveSettingData.messageRemindStartHour) {
                    endTimeCellModel.setDate(CalendarUtils.dateFromHour(receiveSettingData.messageRemindStartHour, 59));
                } else {
                    endTimeCellModel.setDate(CalendarUtils.dateFromHour(end, 59));
                }
                // Reloads the row that opened the picker so the new end time shows.
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        CharSequence result = endTimeCellModel.getUnitName(CalendarUtils.dateFromHour(Integer.parseInt(endTimeCellModel.getListHour().get(options1)), 59));
                        endPickerView.getTextView().setText(result);
                    }
                })
                .setUnitText(endTimeCellModel.getUnitName(CalendarUtils.dateFromHour(end, 59)).toString())
                .setTitleText(getString(R.string.all_EndTime))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions(receiveSettingData.messageRemindEndHour, 0)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true)
                .build();
        DialogUtil.dialogBottom(endPickerView);
        endPickerView.setNPicker(endTimeCellModel.getListHour(), endTimeCellModel.getListMinute());
    }

    /**
     * Scans installed apps and queries both record lists off the main thread, then hands the
     * results to the shared lists in onPostExecute on the main thread.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {
        private List<NoticePersonalInfo> loadedPersonal, loadedSystem;

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown for the whole scan.
            DialogUtil.openDialog(mDialog);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // New apps are saved first so the flag "0" query below already includes them.
            getAppList();
            loadedPersonal = LitePal.where("flag = ?", "0").find(NoticePersonalInfo.class);
            loadedSystem = LitePal.where("flag = ?", "1").find(NoticePersonalInfo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Both lists are refilled in place and their adapters notified, which also replaces
            // any list contents loaded earlier.
            DialogUtil.closeDialog(mDialog);
            personalInfos.clear();
            personalInfos.addAll(loadedPersonal);
            systemInfos.clear();
            systemInfos.addAll(loadedSystem);
            personalAdapter.notifyDataSetChanged();
            systemAdapter.notifyDataSetChanged();
        }
    }

    private Dialog mDialog;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the table, tab buttons, switch, list views and containers
        // looked up in init.
        return R.layout.fragment_message_info;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
