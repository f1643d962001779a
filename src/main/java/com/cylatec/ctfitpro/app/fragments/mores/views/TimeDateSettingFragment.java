/*
 * Shows two stacked single-section tables, each offering two mutually exclusive choices whose
 * meaning depends on requestCode: 4 gives measurement system and temperature unit, 5 gives time
 * format and date format. onViewCreated wires each table to its data source and delegate, then the
 * two init methods build the row models and preselect the row matching the first stored
 * ReceiveSettingData record. Row taps only record the choice on the unsaved receiveSettingData
 * instance. The Save button writes that instance to every stored record with LitePal and, when a
 * device is connected, calls the BHDataManager write that matches requestCode.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;

import org.litepal.LitePal;

public class TimeDateSettingFragment extends BaseFragment {
	
	private UITableView mTableView;
	/**
	 * Must be assigned before the navigation bar is created, because its title text becomes the
	 * bar title.
	 */
	public SettingsMoreCellModel moreCellModel;
	public int requestCode;//4 measurement system and temperature unit, 5 time format and date format
	/**
     * UITableView 数据模型。
     */
    private UITableViewModel mTableViewModel;
	
	private UITableView mTableView2;
	private UITableViewModel mTableViewModel2;
	/**
	 * A fresh instance that only carries the fields changed by row taps; on save LitePal writes
	 * just those fields, meaning those holding non-default values plus those marked with
	 * setToDefault.
	 */
	private ReceiveSettingData receiveSettingData =new ReceiveSettingData();


    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setFillStatusBar(true);
        bar.setTitle(moreCellModel.getTitleText());
		bar.setRightButtonTitle(getString(R.string.btn_save));
		bar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Persists the pending choices before the connection check, so the local records
				// change even when the device is offline.
				receiveSettingData.updateAll();

				boolean isConnected=BHUartBinder.getInstance().isConnected();
				// Offline: sets the UserDefaults update-setting flag, shows the no-connection
				// toast and returns without any device write.
				if(!isConnected){
					UserDefaults.setUpdateSetting(getContext(),true);
					Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
				return;
				}

				try {
					// Blocks the click thread for 100 ms before the device write; an interrupt is
					// only logged and the write still runs.
					Thread.sleep(100);
				} catch (InterruptedException e) {e.printStackTrace();}
				// Only codes 4 and 5 trigger a device write; any other code saves locally and
				// sends nothing.
				if(requestCode==4){
					BHDataManager.getInstance().writeUserUnitInfo();
				}else if(requestCode==5){
					BHDataManager.getInstance().writeUserFormatInfo();
				}
			}
		});
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
		// Builds both tables in code: the first wraps its content, so the second sits directly
		// under it and takes the remaining height.
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mTableView = new UITableView(container.getContext());

		linearLayout.addView(mTableView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mTableView2 = new UITableView(container.getContext());

		linearLayout.addView(mTableView2,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

		return linearLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

		// Data sources and delegates are attached before the models exist; the init calls below
		// then create mTableViewModel and mTableViewModel2, which the data sources read on every
		// query.
		mTableView.setContentBottomOffset(0);
        mTableView.setSelectionMode(1);
		mTableView.setTableViewDataSource(new MyDataSource());
		mTableView.setTableViewDelegate(mTableViewDelegate);
		
		mTableView2.setContentTopOffset(0);
		mTableView2.setSelectionMode(1);
		mTableView2.setTableViewDataSource(new MyDataSource2());
		mTableView2.setTableViewDelegate(mTableViewDelegate2);
		
		initViewModels();
		initViewModels2();
    }
	
	/**
	 * Builds the first table: one section with two selectable rows titled by requestCode (5:
	 * 12-hour then 24-hour; 4: metric then imperial), then preselects the row matching the stored
	 * value. With any other requestCode the header and rows stay untitled and nothing is
	 * preselected.
	 */
	protected void initViewModels() {
		mTableViewModel = new UITableViewModel();
		{
			UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
			// Always 0, since the model was just created with this single section; both delegates
			// only react to section 0.
			int sectionIndex = mTableViewModel.numberOfSections() - 1;
			if(requestCode==5){
				sectionModel.setSectionHeaderTitle(getString(R.string.more_device_hours_time_make));
			}else if(requestCode==4){
				sectionModel.setSectionHeaderTitle(getString(R.string.more_device_unit_of_measurement));
			}


			{
				UITableViewCellModel cellModel = new UITableViewCellModel();
				cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
				if(requestCode==5){
					cellModel.setTitleText(getString(R.string.twelve_hours_make));
				}else if(requestCode==4){
					cellModel.setTitleText(getString(R.string.more_unit_type_metric));
				}
				cellModel.setSelectionStyle(0);
				sectionModel.addCellModel(cellModel);
			}

			{
				UITableViewCellModel cellModel = new UITableViewCellModel();
				cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
				if(requestCode==5){
					cellModel.setTitleText(getString(R.string.twenty_four_hours_make));
				}else if(requestCode==4){
					cellModel.setTitleText(getString(R.string.more_unit_type_Imperial));
				}
				cellModel.setSelectionStyle(0);
				sectionModel.addCellModel(cellModel);
			}
			
			// preselect the stored value
			if(requestCode==5){
				// Reads the first stored record: timeFormat 1 preselects row 0 (12-hour) and 0
				// preselects row 1 (24-hour), the reverse of the other three settings; any other
				// value leaves no row preselected.
				int timeFormat=LitePal.select("timeFormat").findFirst(ReceiveSettingData.class).timeFormat;
				if(timeFormat==1){
					mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
				}else if(timeFormat==0){
					mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
				}
			}else if(requestCode==4){
				// metricSystem 0 preselects row 0 (metric) and 1 preselects row 1 (imperial).
				int metricSystem=LitePal.select("metricSystem").findFirst(ReceiveSettingData.class).metricSystem;
				if(metricSystem==0){
					mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
				}else if(metricSystem==1){
					mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
				}
			}
		}
	}
	
	/**
	 * Same structure as initViewModels for the second table: two date formats for code 5, Celsius
	 * then Fahrenheit for code 4.
	 */
	private void initViewModels2() {
		mTableViewModel2 = new UITableViewModel();
		{
			UITableViewSectionModel sectionModel = mTableViewModel2.appendNewSectionModel();
			int sectionIndex = mTableViewModel2.numberOfSections() - 1;
			if(requestCode==5){
				sectionModel.setSectionHeaderTitle(getString(R.string.more_device_date_format));
			}else if(requestCode==4){
				sectionModel.setSectionHeaderTitle(getString(R.string.setting_temp_unit));
			}


			{
				UITableViewCellModel cellModel = new UITableViewCellModel();
				cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
				if(requestCode==5){
					cellModel.setTitleText(getString(R.string.format_day_ymd_long));
				}else if(requestCode==4){
					cellModel.setTitleText(getString(R.string.more_temperature_unit_centigrade));
				}
				cellModel.setSelectionStyle(0);
				sectionModel.addCellModel(cellModel);
			}
			{
				UITableViewCellModel cellModel = new UITableViewCellModel();
				cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
				if(requestCode==5){
					cellModel.setTitleText(getString(R.string.format_day_dmy_long));
				}else if(requestCode==4){
					cellModel.setTitleText(getString(R.string.more_temperature_unit_fahrenheit));
				}
				cellModel.setSelectionStyle(0);
				sectionModel.addCellModel(cellModel);
			}
			
			// preselect the stored value
			if(requestCode==5){
				// For both settings, stored value 0 preselects row 0 and 1 preselects row 1; the
				// temperature unit is read from the TUnit column.
				int dateFormat=LitePal.select("dateFormat").findFirst(ReceiveSettingData.class).dateFormat;
				if(dateFormat==0){
					mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
				}else if(dateFormat==1){
					mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
				}
			}else if(requestCode==4){
				int temperatureUnit=LitePal.select("TUnit").findFirst(ReceiveSettingData.class).TUnit;
				if(temperatureUnit==0){
					mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
				}else if(temperatureUnit==1){
					mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
				}
			}
		}
	}

	/**
	 * Maps taps in the first table onto receiveSettingData: for code 5, row 0 sets timeFormat to 1
	 * and row 1 resets it to its default 0; for code 4, row 0 resets metricSystem to 0 and row 1
	 * sets it to 1. setToDefault is used for each 0 choice because updateAll skips fields that
	 * merely hold their Java default value.
	 */
	private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate(){
		@Override
		public void onTableViewCellSelected(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
			if (indexPath.section == 0) {
				if (indexPath.row == 0) {
					if(requestCode==5){
						receiveSettingData.timeFormat=1;
					}else if(requestCode==4){
						receiveSettingData.setToDefault("metricSystem");
					}
				} else if (indexPath.row == 1) {
					if(requestCode==5){
						receiveSettingData.setToDefault("timeFormat");
					}else if(requestCode==4){
						receiveSettingData.metricSystem=1;
					}
				}
			}
		}
	};
	
	/**
	 * Second-table counterpart: row 0 resets dateFormat or TUnit to its default 0 and row 1 sets
	 * it to 1, matching the preselection mapping in initViewModels2.
	 */
	private final UITableViewDelegate mTableViewDelegate2 = new UITableViewDelegate(){
		@Override
		public void onTableViewCellSelected(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
			if (indexPath.section == 0) {
				if (indexPath.row == 0) {
					if(requestCode==5){
						receiveSettingData.setToDefault("dateFormat");
					}else if(requestCode==4){
						receiveSettingData.setToDefault("TUnit");
					}
				} else if (indexPath.row == 1) {
					if(requestCode==5){
						receiveSettingData.dateFormat=1;
					}else if(requestCode==4){
						receiveSettingData.TUnit=1;
					}
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		// No layout resource; the view tree comes from onCreateViewInProgram.
		return 0;
	}
	
	/**
	 * Serves the second table straight from mTableViewModel2; each new cell gets the shared
	 * background colour and a 1-unit separator before its model is bound.
	 */
	class MyDataSource2 extends UITableViewDataSource {

		@Override
		public int numberOfSections(UITableView view) {
			return mTableViewModel2.numberOfSections();
		}

		@Override
		public CharSequence titleForHeaderInSection(UITableView view, int section) {
			return mTableViewModel2.titleForHeaderInSection(section);
		}

		@Override
		public CharSequence titleForFooterInSection(UITableView view, int section) {
			return mTableViewModel2.titleForFooterInSection(section);
		}

		@Override
		public int numberOfRowsInSection(UITableView view, int section) {
			return mTableViewModel2.numberOfRowsInSection(section);
		}

		@SuppressWarnings("WeakerAccess")
		@Override
		public int viewTypeForCell(UITableView view, NSIndexPath indexPath) {
			return mTableViewModel2.viewTypeAtIndexPath(indexPath);
		}

		@Override
		public UITableViewCell onCreateTableViewCell(UITableView view, int viewType) {
			UITableViewCell cell = new UITableViewCell<>(getContext(), viewType);
			cell.setBackgroundColor(getColor(R.color.backagroundColor));
			cell.setSeparatorColor(getColor(R.color.color_line_back));
			cell.setSeparatorHeight(1.0f);
			return cell;
		}

		@Override
		public void onBindTableViewCell(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
			UITableViewCellModel cellModel = mTableViewModel2.cellModelAtIndexPath(indexPath);
			//noinspection unchecked
			cell.setModel(cellModel);
		}
	}

	/**
	 * Same adapter for the first table, backed by mTableViewModel.
	 */
	class MyDataSource extends UITableViewDataSource {

		@Override
		public int numberOfSections(UITableView view) {
			return mTableViewModel.numberOfSections();
		}

		@Override
		public CharSequence titleForHeaderInSection(UITableView view, int section) {
			return mTableViewModel.titleForHeaderInSection(section);
		}

		@Override
		public CharSequence titleForFooterInSection(UITableView view, int section) {
			return mTableViewModel.titleForFooterInSection(section);
		}

		@Override
		public int numberOfRowsInSection(UITableView view, int section) {
			return mTableViewModel.numberOfRowsInSection(section);
		}

		@SuppressWarnings("WeakerAccess")
		@Override
		public int viewTypeForCell(UITableView view, NSIndexPath indexPath) {
			return mTableViewModel.viewTypeAtIndexPath(indexPath);
		}

		@Override
		public UITableViewCell onCreateTableViewCell(UITableView view, int viewType) {
			UITableViewCell cell = new UITableViewCell<>(getContext(), viewType);
			cell.setBackgroundColor(getColor(R.color.backagroundColor));
			cell.setSeparatorColor(getColor(R.color.color_line_back));
			cell.setSeparatorHeight(1.0f);
			return cell;
		}

		@Override
		public void onBindTableViewCell(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
			UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
			//noinspection unchecked
			cell.setModel(cellModel);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
	}

	@Override
	public boolean shouldHideSupportNavigationBar() {
		return true;
	}

	@Override
	protected boolean shouldCreateNavigationBar() {
		return true;
	}
}
