/*
 * Lists nearby Bluetooth devices whose names match a filter and returns the one the user taps.
 * onCreate asks for fine location, may turn Bluetooth on, and registers one receiver for
 * device-found, discovery-started and discovery-finished broadcasts. onResume builds a fresh list
 * and starts discovery. The scan button's text doubles as scan state: the receiver sets it to
 * "Scanning" or "Scan", and startScan will not start while it reads "Scanning". Tapping a row
 * saves its address under the "deviceaddress" preference and finishes with RESULT_OK; leaving any
 * other way reports RESULT_CANCELED.
 */
package com.ralvivan.speedtest.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralvivan.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;

import java.util.ArrayList;

public class DeviceScanActivity extends ListActivity {
    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter deviceAdapter;
    private Button scanButton;
    private Activity activity;
    private Context context;
    private String selectedAddress;
    private String logTag="DeviceScanActivity";
    public int resultStatus = 0;

    /**
     * 请求码:地理位置设置
     */
    public static final int REQUEST_CODE_LOCATION = 72;

    /**
     * Only request code 2 is handled. A result of -1 (RESULT_OK) is just logged, while 0
     * (RESULT_CANCELED) shows a toast, reports RESULT_CANCELED and closes the screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == -1) {
                Log.v(logTag, "用户允许打开蓝牙");
            } else if (resultCode == 0) {
                Log.v(logTag, "用户不允许打开蓝牙");
                Toast.makeText(context, "蓝牙未能正常开启", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED, new Intent());
                activity.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops a running discovery before the screen closes; the null check covers devices
        // without a Bluetooth adapter.
        if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
            scanButton.setText("Scan");
            Logger.log(logTag,"onBackPressed---------->Scan");
        }
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler mHandler = new Handler();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        activity = this;
        context = this;
        // Default result, so the caller sees RESULT_CANCELED unless a row is tapped later.
        setResult(RESULT_CANCELED);

        // 申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  ){
                // The prompt is asynchronous, so onCreate carries on without waiting for the
                // answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        }
        Intent intent = getIntent();
        int flag = intent.getIntExtra("flag", 0);
        // Bluetooth is switched on only for this exact flag value. A missing extra reads as 0 and
        // skips it, and an exception from the call is only printed.
        if (flag == 30583) {
            try {
                BlueToothOperApi.turnOnBluetooth(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.scanButton = (Button) findViewById(R.id.buttonscan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startScan();
            }
        });
        // One receiver is registered under three filters; the single unregisterReceiver in
        // onDestroy removes all of them.
        IntentFilter deviceFound = new IntentFilter("android.bluetooth.device.action.FOUND");
        this.registerReceiver(discoveryReceiver, deviceFound);
        IntentFilter finishRegisterFilter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        this.registerReceiver(discoveryReceiver, finishRegisterFilter);
        IntentFilter startRegisterFilter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        this.registerReceiver(discoveryReceiver, startRegisterFilter);
        // When no adapter exists, onCreate returns here; startScan and onBackPressed then skip the
        // adapter.
        if ((this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) == null) {
            Log.e(logTag, "there isnt any blouetooth in your device!");
            return;
        }
        Log.e(logTag, "mBtAdapter生成成功");
    }

    protected void onDestroy() {
        super.onDestroy();
        System.out.println("进入ondestory");
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        // Registration happens before the adapter check in onCreate, so the receiver is registered
        // even when onCreate returns early.
        this.unregisterReceiver(this.discoveryReceiver);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothDevice selectedDevice = deviceAdapter.getDevice(position);
        if (selectedDevice == null) {
            return;
        }
        selectedAddress = selectedDevice.getAddress();
        if (selectedAddress != null && selectedAddress != "") {
            // Saves the address under the same key the presenter reads in init, then stops
            // discovery before returning.
            DeviceUtils.putStringPref(context, "deviceaddress", selectedAddress);
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                    }
            setResult(RESULT_OK, new Intent());
            activity.finish();
        } else {
            Toast.makeText(this, getString(R.string.key_getbluetoothMacErr), Toast.LENGTH_SHORT).show();
        }
    }


    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    } else {
                    }
                }
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // A new adapter on each resume drops rows from earlier scans. The button is reset to
        // "Scan" first so that startScan's guard lets the new discovery begin.
        deviceAdapter = new DeviceListAdapter();
        setListAdapter(deviceAdapter);
        scanButton.setText("Scan");
        Logger.log(logTag,"onResume--------->Scan");
        startScan();
    }

    private void startScan() {
        // Nothing starts without an adapter or while a scan is running, judged by the button text.
        // Each new scan clears the list, so only devices found in this round appear.
        if(bluetoothAdapter != null && !scanButton.getText().equals("Scanning")){
            scanButton.setText("Scanning");
            deviceAdapter.clear();
            deviceAdapter.notifyDataSetChanged();
            bluetoothAdapter.startDiscovery();
            Logger.log(logTag,"--------->Scanning");
        }
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // RSSI falls back to -1 when the broadcast carries no RSSI extra.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
                // Only named devices whose name contains one of these substrings are listed,
                // though every found device is logged. An empty scan record is stored.
                if (device.getName() != null && (device.getName().contains("MFNT") || device.getName().contains("ST710"))) {
                    deviceAdapter.addDevice(device, rssi, new byte[0]);
                    deviceAdapter.notifyDataSetChanged();
                }
                Log.e(logTag, "扫到设备" + device.getAddress());
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e(logTag, "本次扫描完毕");
                // Resetting the text lets the button or the next resume start another scan.
                scanButton.setText("Scan");
                Logger.log(logTag,"本次扫描完毕----------->Scan");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.e(logTag, "新扫描开启----------->Scanning");
                scanButton.setText("Scanning");
            }
        }
    };

    /**
     * Holds three parallel lists that share indexes: each device's RSSI and extra bytes sit at the
     * device's position, so adds and clears touch all three.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;
        private ArrayList<Integer> rssiList;
        private ArrayList<byte[]> extraList;

        public DeviceListAdapter() {
            super();
            this.devices = new ArrayList();
            this.rssiList = new ArrayList<Integer>();
            this.extraList = new ArrayList<byte[]>();
            this.inflater = DeviceScanActivity.this.getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device already in the list keeps its first RSSI and row.
            if (!this.devices.contains(device)) {
                this.devices.add(device);
                this.rssiList.add(rssi);
                this.extraList.add(scanRecord);
            }
        }

        public int getCount() {
            return this.devices.size();
        }

        public BluetoothDevice getDevice(int position) {
            return (BluetoothDevice) this.devices.get(position);
        }

        public Object getItem(int position) {
            return this.devices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            DeviceScanActivity.ViewHolder vieHolder = null;
            // A row is inflated only when no recycled view is passed in; a recycled row reuses the
            // text views cached in its tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.listitem_device, null);
                vieHolder = new DeviceScanActivity.ViewHolder();
                vieHolder.addressView = (TextView) view.findViewById(R.id.device_address);
                vieHolder.nameView = (TextView) view.findViewById(R.id.device_name);
                view.setTag(vieHolder);
            } else {
                vieHolder = (DeviceScanActivity.ViewHolder) view.getTag();
            }
            vieHolder.nameView.setTextColor(Color.BLUE);
            BluetoothDevice device = (BluetoothDevice) this.devices.get(i);
            String deviceName = device.getName();
            // A null or empty name shows the unknown-name string. The address line is the address,
            // two spaces, then RSSI, e.g. "RSSI:-60".
            if (deviceName != null && deviceName.length() > 0) {
                vieHolder.nameView.setText(deviceName);
            } else {
                vieHolder.nameView.setText(R.string.key_unknowName);
            }

            vieHolder.addressView.setText(device.getAddress() + "  RSSI:" + String.valueOf(this.rssiList.get(i)));
            return view;
        }

        public void clear() {
            this.devices.clear();
            this.rssiList.clear();
            this.extraList.clear();
        }
    }

    static class ViewHolder {
        TextView addressView;
        TextView nameView;

        ViewHolder() {
        }
    }
}
