/*
 * Lists nearby Bluetooth devices whose names pass BHFilterManager's device or DFU filters, in a
 * pull-to-refresh list, and connects to the device the user taps. onViewCreated sets up the
 * adapter and scanner. onViewAppeared checks that Bluetooth is on, adds matching bonded devices
 * once, drops any pending connection and starts a scan after 300 ms. scannerDelegate adds new
 * matches or updates their signal strength and drives the refresh spinner. A tap stops the scan
 * and either passes DFU-named devices to FmUpgradeManager or asks BHUartBinder to connect.
 * Connection-state changes come back through observeValue between onResume and onPause, and the
 * first successful connection returns to the previous screen.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.firmware.FmUpgradeManager;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsCategoryCellModel;
import com.cylatec.ctfitpro.app.managers.BHFilterManager;
import com.cylatec.ctfitpro.app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class SearchFragment extends BaseFragment
        implements JKVObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Counts connected events handled while BHDataManager.isFirmwareUpgrade is false; only the
     * first one sets the result and navigates back, and nothing here resets it.
     */
    private int count;
    /**
     * Set from the tapped row in onItemClick just before connecting; the name becomes
     * moreCellModel's title on the first connection.
     */
    protected String connectToDeviceName;
    protected String connectToDeviceAddr;
    private BluetoothScanner bluetoothScanner;
    /**
     * A value of 0 means the caller wants moreCellModel updated and RESULT_OK set; any other value
     * only navigates back.
     */
    public int requestCode;

    @Override
    public void setRequestCode(int requestCode){
        this.requestCode=requestCode;
    }


    @Override
    public void receivedNotification(String varname, Object value) {
    }

    /**
     * Written without a null check on the first connection when requestCode is 0, so the caller
     * must assign it before that.
     */
    public SettingsCategoryCellModel moreCellModel;


    @Override
    protected int getLayoutId() {
        // The view tree is built in code by onCreateViewInProgram, so no layout resource id is
        // given.
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before any scan result or tap, since both can call into it.
        mUpgradeController=new FmUpgradeManager(this);
    }
    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private class ItemHolder {
        TextView nameTextView;
        TextView addressTextView;
        ImageView rssiImageView;
    }

    /**
     * Reads discoveredDeivcesList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ItemDeviceAdapter  extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @Override
        public int getCount() {
            return discoveredDeivcesList.size();
        }
        @Override
        public Object getItem(int i) {
            return discoveredDeivcesList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View reusableView, ViewGroup viewGroup) {
            ExtendedBluetoothDevice device = (ExtendedBluetoothDevice) getItem(i);
            ItemHolder holder;
            if (reusableView == null) {
                reusableView = inflater.inflate(R.layout.item_search_device, viewGroup, false);
                holder = new ItemHolder();
                holder.nameTextView = (TextView) reusableView.findViewById(R.id.item_deviceNameTextView);
                holder.addressTextView = (TextView) reusableView.findViewById(R.id.item_addressTextView);
                holder.rssiImageView = (ImageView) reusableView.findViewById(R.id.item_rssiImageView);
                reusableView.setTag(holder);
            } else {
                holder = (ItemHolder) reusableView.getTag();
            }
            // Bonded or scanned devices with no name are shown as "n/a".
            String name = device.name != null ? device.name :  "n/a";
            holder.nameTextView.setText(name);
            holder.addressTextView.setText(device.device.getAddress());
            holder.rssiImageView.setImageResource(getSignalImage(device.rssi));
            return reusableView;
        }
    }
    private ItemDeviceAdapter itemDeviceAdapter;
    private ListView mDeviceListView;
    /**
     * Filled once from bonded devices and then from scan results, and never cleared, so a
     * pull-to-refresh keeps older entries; scan results are checked through findDevice before
     * being added.
     */
    private ArrayList<ExtendedBluetoothDevice> discoveredDeivcesList = new ArrayList<>();
    /**
     * Makes the bonded-device seeding run only on the first appearance, so returning to the screen
     * does not add bonded devices again.
     */
    private boolean isLoading = true;

    @Override
    protected View onCreateViewInProgram(final ViewGroup container, final Bundle savedInstanceState) {
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(requireContext());
        swipeRefreshLayout.setBackgroundColor(getColor(R.color.backagroundColor));
        // -1 is MATCH_PARENT for both width and height; the top margin is 12 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(0, 12, 0, 0);
        swipeRefreshLayout.setLayoutParams(params);
        mSwipeRefreshLayout =swipeRefreshLayout;

        ListView listView = new ListView(getContext());
        listView.setDivider(getDrawable(R.color.color_line_back));
        listView.setDividerHeight(1);
        swipeRefreshLayout.addView(listView);
         mDeviceListView =listView;

        return swipeRefreshLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getColor(android.R.color.holo_blue_bright),
                getColor(android.R.color.holo_green_light),
                getColor(android.R.color.holo_orange_light),
                getColor(android.R.color.holo_red_light));
        mDeviceListView.setOnItemClickListener(this);
        itemDeviceAdapter = new ItemDeviceAdapter();
        mDeviceListView.setAdapter(itemDeviceAdapter);
        // Read once per view creation; it decides whether advertisers named "DFU…" are listed or
        // sent straight to the upgrade.
        isFirmwareUpgrade = UserDefaults.isFirmwareUpgrade(getContext());
        // startScanDevice depends on this scanner, so this must run before onViewAppeared or
        // onRefresh start a scan.
        bluetoothScanner = BluetoothScanner.create(scannerDelegate);
        BHFilterManager.getInstance().debugLog();
    }

    @Override
    protected void onNavigationBarCreated(final NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.device_search);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BHUartBinder.getInstance().observeConnectionState(this);
        // Auto-connect stays off while this screen is in front so that the binder connects only on
        // a tap; onPause turns it back on.
        BHUartBinder.getInstance().setAutoConnect(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.device_search);
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or Bluetooth switched off, the screen shows a toast and closes before
        // any scan starts.
        if (adapter == null || !adapter.isEnabled()) {
            ToastUtils.toast(getContext(),R.string.all_msg_ble_off);
            gotoMain();
            return;
        }
        if (isLoading) {
            isLoading = false;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                if (BHFilterManager.getInstance().isDeviceMatched(name)
                        || BHFilterManager.getInstance().isDfuDeviceMatched(name)) {
                    discoveredDeivcesList.add(new ExtendedBluetoothDevice(device));
                }
            }
        }

        // Drops a connection attempt that is still in progress, so the user can pick a device
        // again.
        if (BHUartBinder.getInstance().isConnecting()) {
            BHUartBinder.getInstance().disconnect();
        }
        // The scan starts 300 ms later, posted through the refresh layout so that it runs on the
        // UI thread after the disconnect request above.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanDevice();
            }
        }, 300);
    }

    @Override
    public void onRefresh() {
        startScanDevice();
    }

    private void startScanDevice() {
        bluetoothScanner.startScan();
    }


    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner sender, int state) {
            // State 0 turns the spinner on and state 1 turns it off; any other state is ignored.
            switch (state) {
                // scan started
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;

                // scan stopped
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }

        @Override
        public void onScanResult(BluetoothScanner sender, ScanResult result) {
            if (result == null) {
                return;
            }
            // A device already in the list only gets its RSSI refreshed; it is never added twice
            // from scanning.
            ExtendedBluetoothDevice device = findDevice(result);
            Logger.d("同时开启时间2==="+System.currentTimeMillis());
            if (device == null) {
                String deviceName;
                if (result.getScanRecord() != null) {
                    deviceName = result.getScanRecord().getDeviceName();
                } else {
                    deviceName = null;
                }
                // Advertisements without a name in the scan record are dropped, because the name
                // filters need one.
                if (deviceName == null) {
                    return;
                }
                if (BHFilterManager.getInstance().isDeviceMatched(deviceName)
                        || BHFilterManager.getInstance().isDfuDeviceMatched(deviceName)) {
                    // In upgrade mode, a matching name that starts with "DFU" is not listed: if
                    // files/firmware holds a file and a firmware name is stored, the upgrade
                    // starts at once, otherwise the result is ignored.
                    if(isFirmwareUpgrade) {
                        if (deviceName.startsWith("DFU")) {
                            String firmwarePath=requireActivity().getFilesDir() + "/firmware/";
                            if (!TextUtils.isEmpty(getFilesAllName(firmwarePath))){
                                String fmFirmwareName = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);
                                if (TextUtils.isEmpty(fmFirmwareName)){
                                    return;
                                }
                                mUpgradeController.goToUpgrade(fmFirmwareName, deviceName, result.getDevice());
                            }
                        } else {
                            discoveredDeivcesList.add(new ExtendedBluetoothDevice(result));
                        }
                    }else {
                        discoveredDeivcesList.add(new ExtendedBluetoothDevice(result));
                    }
                }
            } else {
                device.rssi = result.getRssi();
            }
            // This runs for updated, added and filtered-out results alike, so the list redraws
            // after most callbacks.
            itemDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Linear search that returns the first entry whose matches accepts the result, or null.
     */
    private ExtendedBluetoothDevice findDevice(ScanResult result) {
        for (ExtendedBluetoothDevice device : discoveredDeivcesList) {
            if (device.matches(result)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The scan stops first so that scan results no longer change the list while the connection
        // is set up.
        bluetoothScanner.stopScan();
        ExtendedBluetoothDevice device = (ExtendedBluetoothDevice) adapterView.getItemAtPosition(i);
        connectToDeviceAddr=device.device.getAddress();
        connectToDeviceName=device.name;
        // DFU-named devices take the upgrade path and always return without calling connect.
        if (BHFilterManager.getInstance().isDfuDeviceMatched(connectToDeviceName)) {
            if(mUpgradeController!=null) {
                int version = getDataManager().deviceInfoExtension.getDeviceVersion();
                final String firmwarePath=requireActivity().getFilesDir() + "/firmware/";
                // With no firmware file on disk, the device is registered as the upgrade target
                // and the manager checks for a newer version, using the version and MAC from the
                // data manager; otherwise the stored firmware name is used directly.
                if (TextUtils.isEmpty(getFilesAllName(firmwarePath))) {
                    String macAddress = getDataManager().deviceInfoExtension.getMacAddress();
                    willFMUpgrade(device.device, connectToDeviceName);
                    mUpgradeController.checkNewVersionAndUpgrade(ProtocolUtils.dfu_name, version, macAddress);
                } else {
                    String fmFirmwareName = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);
                    if (TextUtils.isEmpty(fmFirmwareName)) {
                        return;
                    }
                    mUpgradeController.goToUpgrade(fmFirmwareName, connectToDeviceName, device.device);
                }
            }
            return;
        }
        BHUartBinder.getInstance().connect(connectToDeviceAddr);
    }
     //获取文件名称
    public String getFilesAllName(String path) {
        File file=new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        return files[0].getAbsolutePath();
    }

    private void willFMUpgrade(BluetoothDevice bluetoothDevice, String deviceName){
        mUpgradeController.upgradeDfuTarg(bluetoothDevice, deviceName);
    }

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
        // Reacts only to did-change notifications for the connection-state key, and casts the
        // value to Integer.
        if (kind.equals("com.davergame.util.jkvo.kvo.did.change") && keyPath.equals(UartBinderHelper.VARNAME_CONNECTIONSTATE)) {
            onConnectedStateChanged(((Integer) value).intValue());
        }
    }

    public void onConnectedStateChanged(int newState) {
        final int state = newState;
        // Switches to the UI thread before the dialog and toast calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    // connecting
                    case UartBinderHelper.UART_PROFILE_CONNECTING:
                        // Each case here does nothing while the static
                        // BHDataManager.isFirmwareUpgrade flag is set, so the upgrade flow's UI is
                        // left untouched.
                        if (!BHDataManager.isFirmwareUpgrade) {
                            showProgressWithMessage(R.string.device_connecting, true);
                        }
                        break;
                    // connected
                    case UartBinderHelper.UART_PROFILE_CONNECTED:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(),R.string.device_connected);
                            AppUtils.isSearch=true;
                            count++;
                            Logger.d("Appliaction  count" + count);
                            // Only the first connected event sets the result and navigates back;
                            // later ones just show the toast and raise count.
                            if (count == 1) {
                                if(requestCode==0) {
                                    moreCellModel.titleText = connectToDeviceName;
                                    setResult(Activity.RESULT_OK);
                                }
                                gotoMain();
                            }
                        }
                        break;
                    // disconnected
                    case UartBinderHelper.UART_PROFILE_DISCONNECTED:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(),R.string.device_msg_connection_broken);
                        }
                        break;
                    // connection failed
                    case UartBinderHelper.UART_PROFILE_ERROR:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(),R.string.device_msg_connection_broken);
                        }
                        break;
                }
            }
        });
    }

    private void gotoMain() {
        // Pops this fragment when it is hosted in a navigation stack; otherwise the activity
        // finishes.
        if (getNavigationFragment() != null) {
            getNavigationFragment().popFragment(true);
        }else {
            finish();
        }
    }

    /**
     * Maps RSSI in dBm to an icon with strict less-than thresholds: -95 gives ic_signal_3, -90 and
     * -75 give ic_signal_2, -60 gives ic_signal_1, and -50 or above gives ic_signal_0.
     */
    private int getSignalImage(int rssi) {
        if (rssi < -90) {
            return R.mipmap.ic_signal_3;
        } else if (rssi < -70) {
            return R.mipmap.ic_signal_2;
        } else if (rssi < -50) {
            return R.mipmap.ic_signal_1;
        } else {
            return R.mipmap.ic_signal_0;
        }
    }
    /**
     * Used by the scan callback and by onItemClick for DFU devices; set in onCreate.
     */
    private FmUpgradeManager mUpgradeController;
    /**
     * Copied from UserDefaults in onViewCreated; it is separate from the static
     * BHDataManager.isFirmwareUpgrade used by the connection handler.
     */
    private boolean isFirmwareUpgrade;
}
