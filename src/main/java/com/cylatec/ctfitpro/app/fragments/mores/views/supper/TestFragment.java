/*
 * Presents a single-section table of device test actions and turns each tap into a device command,
 * a file-picking dialog or a screen change. initViewModels fills mTableViewModel. MyDataSource
 * answers every table query from that model, and MyDelegate reads the tapped model's cell id and
 * switches on it. For the three write rows, the tap records the row id in requestCode and opens
 * FileSelectedDialog. That dialog lists files in the app's DCIM writeBaseMap folder. When a file
 * is picked, itemClickListener hands its path and requestCode to a new TestBaseMapFragment. A
 * ConnectionDelegate, started and stopped with the fragment, swaps the title bar icon as the link
 * connects or drops.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views.supper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHControlDeviceInfo;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.dialplate.CustomDialPlateFragment;
import com.cylatec.ctfitpro.app.fragments.dialplate.TestBaseMapFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCell;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.cylatec.ctfitpro.app.managers.ConnectionDelegate;

import java.io.File;

public class TestFragment extends BaseFragment
        implements ConnectionDelegate.OnConnectionChangedListener {

    private UITableView mTableView;
    /**
     * Built with this fragment as its listener, which is how onConnecting, onConnected and
     * onDisconnected below get called. onStart and onStop forward to it, so it only runs while the
     * fragment is started.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);
    /**
     * The one model both inner classes read. Rows come from it, and a click is resolved back to a
     * cell id through it, so a row's action follows its model and not its position.
     */
    private UITableViewModel mTableViewModel;

    /**
     * Every cell id doubles as a case label in MyDelegate. Ids must stay unique among the added
     * cells, or two rows would run the same branch. 400 sits well apart from the 0 to 36 test
     * range.
     */
    public static final int CELL_ID_CHANGE_DILA_PALTE = 400;
    /**
     * Id 0 calls readDeviceTime. For ids 1 to 14, each case in MyDelegate passes a literal equal
     * to the id to getDataBytes, so renumbering a constant also means changing its case's literal.
     */
    private static final int CELL_ID_TEXT_DEVICE = 0;//get device time
    private static final int CELL_ID_TEXT_DEVICE1 = 1;
    private static final int CELL_ID_TEXT_DEVICE2 = 2;
    private static final int CELL_ID_TEXT_DEVICE3 = 3;
    private static final int CELL_ID_TEXT_DEVICE4 = 4;
    private static final int CELL_ID_TEXT_DEVICE5 = 5;
    private static final int CELL_ID_TEXT_DEVICE6 = 6;
    private static final int CELL_ID_TEXT_DEVICE7 = 7;
    private static final int CELL_ID_TEXT_DEVICE8 = 8;
    private static final int CELL_ID_TEXT_DEVICE9 = 9;
    private static final int CELL_ID_TEXT_DEVICE10 = 10;
    private static final int CELL_ID_TEXT_DEVICE11 = 11;
    private static final int CELL_ID_TEXT_DEVICE12 = 12;
    private static final int CELL_ID_TEXT_DEVICE13 = 13;
    private static final int CELL_ID_TEXT_DEVICE14 = 14;

    /**
     * MyDelegate maps ids 28, 29 and 30 to readDeviceInitializeMap with arguments 1, 2 and 3.
     */
    private static final int CELL_ID_TEXT_BASE_MAP1 = 28;
    private static final int CELL_ID_TEXT_BASE_MAP2 = 29;
    private static final int CELL_ID_TEXT_BASE_MAP3 = 30;

    /**
     * MyDelegate maps ids 31, 32 and 33 to readBaseMap with arguments 1, 2 and 3.
     */
    private static final int CELL_ID_TEXT_BASE_MAP_READ1 = 31;
    private static final int CELL_ID_TEXT_BASE_MAP_READ2 = 32;
    private static final int CELL_ID_TEXT_BASE_MAP_READ3 = 33;

    /**
     * When a file is picked, the write id that opened the dialog is copied through requestCode
     * into TestBaseMapFragment.requestCode. That fragment can then tell the three write commands
     * apart.
     */
    public static final int CELL_ID_TEXT_BASE_MAP_WRITE = 34;
    public static final int CELL_ID_TEXT_BASE_MAP_WRITE1 = 35;
    public static final int CELL_ID_TEXT_BASE_MAP_WRITE2 = 36;


    /**
     * A new dialog is created on each write-row tap that finds a connection. setupLayout and
     * itemClickListener both act on whatever instance this field holds at the time.
     */
    private FileSelectedDialog mFileSelectedDialog;
    /**
     * The path of the most recently picked file. It is also saved through
     * UserDefaults.setKeyBaseMapUrl before the next fragment is presented.
     */
    private String mSelectedFilePath;

    /**
     * Updated on every row tap, before any action runs, so onFragmentResult can reload exactly
     * that row.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Points at this fragment and is set in onViewCreated. The anonymous itemClickListener calls
     * presentFragment through it.
     */
    private BaseFragment baseFragment;
    /**
     * Holds the write id of the row that opened the current dialog. It is set only when the device
     * is connected; otherwise it keeps its previous value. The parameter of the same name in
     * onFragmentResult shadows it.
     */
    private int requestCode;


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = (UITableView) findViewById(R.id.fragment_test_tableView);
        mTableView.setContentTopOffset(20);
        // The model must exist before the data source is attached, because MyDataSource reads
        // mTableViewModel as soon as the table asks for section and row counts.
        initViewModels();
        baseFragment = this;
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test;
    }
    /**
     * Builds one section and appends the cells in display order. Each block creates a
     * SettingsMoreCellModel with a title, a cell id and the same icon. Adding, removing or
     * reordering blocks changes only the row layout; the action a row triggers is fixed by the id
     * it carries.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel = mTableViewModel
                .appendNewSectionModel();
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("读取时间");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("马达开始");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE1);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("马达结束");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE2);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("删除配对");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE3);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("设备重启");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE4);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("工厂模式（没功能）");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE5);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("心率测试");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE6);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("血氧测试");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE7);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("地磁测试");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE8);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("设备复位");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE9);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("久坐提醒界面");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE10);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("步数达标页面");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE11);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("心率过高报警页面");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE12);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("设备删除7天纪录");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE13);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("恢复出厂设置");
            cellModel.setCellId(CELL_ID_TEXT_DEVICE14);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }


        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("读取底图1");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_READ1);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);

        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("读取底图2");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_READ2);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }

        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("读取云表盘");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_READ3);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }

        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("选择写入表盘（云表盘指令）");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_WRITE);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("选择写入表盘（底图1指令）");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_WRITE1);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }

        {
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("选择写入表盘（底图2指令）");
            cellModel.setCellId(CELL_ID_TEXT_BASE_MAP_WRITE2);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }
        {
            // The last row uses id 400. It opens CustomDialPlateFragment instead of sending a
            // device command.
            SettingsMoreCellModel cellModel = new SettingsMoreCellModel();
            cellModel.setTitleText("更换表盘");
            cellModel.setCellId(CELL_ID_CHANGE_DILA_PALTE);
            cellModel.categoryIcon = R.mipmap.ic_above;
            sectionModel.addCellModel(cellModel);
        }



    }

    /**
     * Sizes the dialog window. The width is the display width minus 40 pixels, leaving 20 on each
     * side, and the height comes from the dialog_minHeight dimension. For example, a
     * 1080-pixel-wide display gives a width of 1040. The method dereferences mFileSelectedDialog,
     * so it runs only after a write case has created and shown the dialog.
     */
    private void setupLayout() {
        // 设置对话框大小
        int height = getResources().getDimensionPixelOffset(R.dimen.dialog_minHeight);
        WindowManager.LayoutParams attrs = mFileSelectedDialog.getWindow().getAttributes();
        Point size = new Point();
        // Get the screen width
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        attrs.width = size.x - 40; // 左右与邻边有20的空间
        attrs.height = height; // 设置高度
        attrs.gravity = Gravity.CENTER_VERTICAL;
        mFileSelectedDialog.getWindow().setAttributes(attrs);
    }


    /**
     * Handles row taps. It looks up the tapped model's cell id and runs the matching case; ids
     * with no case do nothing beyond recording the index path.
     */
    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            int cellId = mTableViewModel.cellModelAtIndexPath(indexPath).getCellId();
            // Shared by the device-test cases. Each of those cases creates a new
            // BHControlDeviceInfo and differs only in the number passed to getDataBytes.
            BHControlDeviceInfo controlDeviceInfo;
            switch (cellId) {
                case CELL_ID_TEXT_DEVICE:
                    BHDataManager.getInstance().readDeviceTime();
                    break;
                case CELL_ID_TEXT_DEVICE1:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    // The bytes returned by getDataBytes for the test number go to readDeviceTest
                    // with a null second argument. The other test cases down to id 14 repeat this
                    // pattern.
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(1), null);
                    break;
                case CELL_ID_TEXT_DEVICE2:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(2), null);
                    break;
                case CELL_ID_TEXT_DEVICE3:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(3), null);
                    break;

                case CELL_ID_TEXT_DEVICE4:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(4), null);
                    break;
                case CELL_ID_TEXT_DEVICE5:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(5), null);
                    break;
                case CELL_ID_TEXT_DEVICE6:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(6), null);
                    break;
                case CELL_ID_TEXT_DEVICE7:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(7), null);
                    break;
                case CELL_ID_TEXT_DEVICE8:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(8), null);
                    break;
                case CELL_ID_TEXT_DEVICE9:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(9), null);
                    break;
                case CELL_ID_TEXT_DEVICE10:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(10), null);
                    break;
                case CELL_ID_TEXT_DEVICE11:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(11), null);
                    break;
                case CELL_ID_TEXT_DEVICE12:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(12), null);
                    break;
                case CELL_ID_TEXT_DEVICE13:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(13), null);
                    break;
                case CELL_ID_TEXT_DEVICE14:
                    controlDeviceInfo = new BHControlDeviceInfo();
                    BHUartBinder.getInstance().readDeviceTest(controlDeviceInfo.getDataBytes(14), null);
                    break;

                case CELL_ID_TEXT_BASE_MAP1:
                    BHDataManager.getInstance().readDeviceInitializeMap(1);
                    break;

                case CELL_ID_TEXT_BASE_MAP2:
                    BHDataManager.getInstance().readDeviceInitializeMap(2);
                    break;
                case CELL_ID_TEXT_BASE_MAP3:
                    BHDataManager.getInstance().readDeviceInitializeMap(3);
                    break;

                case CELL_ID_TEXT_BASE_MAP_READ1:
                    BHDataManager.getInstance().readBaseMap(1);
                    break;
                case CELL_ID_TEXT_BASE_MAP_READ2:
                    BHDataManager.getInstance().readBaseMap(2);
                    break;
                case CELL_ID_TEXT_BASE_MAP_READ3:
                    BHDataManager.getInstance().readBaseMap(3);
                    break;

                // All three write cases check the connection first. When the device is
                // disconnected, only a toast appears and neither the dialog nor requestCode
                // changes. When connected, the dialog is created, given the shared listener and
                // shown, and then its window is resized. requestCode is set inside this handler,
                // so it is in place before any list click can be handled.
                case CELL_ID_TEXT_BASE_MAP_WRITE:
                    if (BHUartBinder.getInstance().isConnected()) {
                        mFileSelectedDialog = new FileSelectedDialog(getContext());
                        mFileSelectedDialog.setOnItemClickListener(itemClickListener);
                        mFileSelectedDialog.show();
                        requestCode=CELL_ID_TEXT_BASE_MAP_WRITE;
                        setupLayout();
                    } else {
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                    }
                    break;
                // Same flow as the case above; only the stored requestCode differs.
                case CELL_ID_TEXT_BASE_MAP_WRITE1:
                    if (BHUartBinder.getInstance().isConnected()) {
                        mFileSelectedDialog = new FileSelectedDialog(getContext());
                        mFileSelectedDialog.setOnItemClickListener(itemClickListener);
                        mFileSelectedDialog.show();
                        requestCode=CELL_ID_TEXT_BASE_MAP_WRITE1;

                        setupLayout();
                    } else {
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                    }
                    break;
                // Same flow again, storing the third write id.
                case CELL_ID_TEXT_BASE_MAP_WRITE2:
                    if (BHUartBinder.getInstance().isConnected()) {
                        mFileSelectedDialog = new FileSelectedDialog(getContext());
                        mFileSelectedDialog.setOnItemClickListener(itemClickListener);
                        mFileSelectedDialog.show();
                        requestCode=CELL_ID_TEXT_BASE_MAP_WRITE2;
                        setupLayout();
                    } else {
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                    }
                    break;

                case CELL_ID_CHANGE_DILA_PALTE:
                    requireNavigationFragment().pushFragment(new CustomDialPlateFragment(), true);
                    break;

            }
        }
    }

    /**
     * Answers table queries from mTableViewModel. Header height and cell creation are the only
     * answers it supplies itself.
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
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            // Every section gets the same fixed header height, whatever its index.
            return -7;
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // The view type from viewTypeAtIndexPath is compared with a layout resource id.
            // Matching rows get a SettingsMoreCell with a 1-pixel separator and a minimum content
            // height of 48 dp converted through DimensionUtils. Any other view type falls back to
            // a plain UITableViewCell built from that type.
            if (viewType == R.layout.cell_setting_more_item) {
                UITableViewCell cell = SettingsMoreCell.newInstance(getContext());
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(
                        TestFragment.this.mActivity.getApplicationContext(), 48));
                return cell;
            }
            return new UITableViewCell<>(getContext(), viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binding only hands the cell the model at that index path. No per-row state is kept
            // in this class.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

    /**
     * An inner, non-static dialog that lists the entries of one folder. It is built and filled in
     * its constructor; TestFragment attaches the click listener afterwards.
     */
    public class FileSelectedDialog extends Dialog {

        protected File[] fileList;
        protected ListView listview;

        public FileSelectedDialog(Context context) {
            // setContentView has to come before findViewById and initFile, because both need the
            // inflated ListView.
            super(context, R.style.SelectFileDialog);
            setContentView(R.layout.dialog_selectfile);
            listview = (ListView) findViewById(R.id.selectFile_listView);
            initFile();
        }

        public void initFile() {
            // The folder is writeBaseMap under the app's external DCIM directory. It is created if
            // missing, so on first use the list is empty.
            String filePath = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "writeBaseMap";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // listFiles returns null when the path is not a directory or cannot be read. In that
            // case no adapter is set, the list stays blank, and fileList stays null. Otherwise the
            // list shows every entry, including subfolders, in the order listFiles returns them.
            fileList = file.listFiles();
            if (fileList != null) {
                listview.setAdapter(new ListFileItemAdapter());
            }
        }

        /**
         * A null listener, or a missing list view, is silently ignored.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            if (listview != null && listener != null) {
                listview.setOnItemClickListener(listener);
            }
        }

        /**
         * pos is a list row. The adapter maps row n straight to fileList[n], so it is also the
         * array index; a pos outside the array throws.
         */
        public String getSelectedFilePath(int pos) {
            return fileList[pos].getPath();
        }

        public String getSelectedFileName(int pos) {
            return fileList[pos].getName();
        }

        /**
         * Adapts fileList directly. It is installed only when fileList is non-null, so getCount
         * never reads a null array.
         */
        private class ListFileItemAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return fileList.length;
            }

            @Override
            public Object getItem(int position) {
                return fileList[position];
            }

            @Override
            public long getItemId(int position) {
                // The item id is simply the position, since no stable ids are tracked.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // ListView recycles row views. A row is inflated and its TextView looked up only
                // when there is no view to reuse; recycled views get the cached TextView back from
                // their Holder tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filelist, parent, false);
                    holder = new Holder();
                    holder.tv_filename = (TextView) convertView.findViewById(R.id.filelist_tv_filename);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.tv_filename.setText(fileList[position].getName());
                return convertView;
            }

            class Holder {
                TextView tv_filename;
            }
        }
    }

    /**
     * Only RESULT_OK reloads the last tapped row. Other result codes, and the requestCode
     * argument, are ignored.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the delegate here, and stopping it in onStop, limits connection callbacks to
        // the time the fragment is started.
        mConnectionDelegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();
    }

    /**
     * No icon change while a connection is still being set up.
     */
    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
        // titleBar comes from the base class. The icon tracks the connection, which the write rows
        // also check.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_connect));

    }

    @Override
    public void onDisconnected() {
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_break));

    }

    /**
     * Built when the fragment is constructed and shared by every dialog instance. On a pick it
     * dismisses the dialog, reads the chosen path by position and puts it in an arguments Bundle.
     * It then creates TestBaseMapFragment, copies requestCode onto it, saves the path through
     * UserDefaults.setKeyBaseMapUrl and presents the new fragment. The isShowing check ignores
     * clicks that arrive after the dialog has closed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mFileSelectedDialog != null && mFileSelectedDialog.isShowing()) {
                mFileSelectedDialog.dismiss();
                // Reading the path after dismiss still works, because fileList belongs to the
                // dialog object and not to its window.
                mSelectedFilePath = mFileSelectedDialog.getSelectedFilePath(position);
                Bundle params = new Bundle();
                params.putString("newFMFilePath", mSelectedFilePath);
                TestBaseMapFragment  baseMapFragment=new TestBaseMapFragment();
                // requestCode reaches the new fragment as a direct field assignment, while the
                // file path travels in its arguments bundle.
                baseMapFragment.requestCode=requestCode;
                baseMapFragment.setArguments(params);
                UserDefaults.setKeyBaseMapUrl(mSelectedFilePath,mActivity);
                baseFragment.presentFragment(baseMapFragment);
            }
        }
    };

}
