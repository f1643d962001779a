package com.zaltator.protocol.watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltator.protocol.core.BHCommandManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BleManager;
import com.zaltator.protocol.core.BleProfileService;
import com.zaltator.protocol.core.UartBinderHelper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the watch device. Under Robolectric's Bluetooth shadows it advertises, accepts the
 * GATT connection, offers the UART service BleManager looks for, and answers the frames
 * BHCommandsFactory builds from the values a test gives it. Replies arrive on the watch's own
 * thread, shortly after the write, as notifications on TX.
 */
public class FakeWatch {
    /** MTU the watch accepts; the app's packets then carry up to 240 payload bytes. */
    private static final int MTU = 247;
    private static final int PAYLOAD_PER_PACKET = MTU - 3 - 4;
    private static final long REPLY_DELAY_MS = 50;

    public final BluetoothDevice device;
    private final String name;
    /** Watch clock = phone's local wall clock + this. A time write from the app resets it. */
    public volatile long clockSkewSeconds;
    /** Read replies by (cmd << 8 | ext). */
    private final Map<Integer, byte[]> reads = new ConcurrentHashMap<>();
    /** Every packet the app wrote, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** Reads (cmd << 8 | ext) the watch leaves unanswered. */
    public final Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
    /** Flash sectors 1..7: the day each holds. */
    private final Calendar[] sectors = new Calendar[8];
    /** Spot measurements by 8B ext (0x81 heart rate, 0x82 SpO2, 0x83 blood pressure), newest first. */
    private final Map<Integer, List<int[]>> measurements = new ConcurrentHashMap<>();

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();

    private final ExecutorService pusher = Executors.newSingleThreadExecutor();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic tx;

    public FakeWatch(String address, String name) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        setRead(0x83, 0x83, new byte[38]);
        setRead(0x82, 0x82, new byte[164]);
        listHistory();
        for (int ext = 0x81; ext <= 0x83; ext++) {
            measurements.put(ext, new CopyOnWriteArrayList<>());
            listMeasurements(ext);
        }
        setModel("Z37AB", "CT ", 1);
        setTodayTotal(0, 0, 0, 0, 0, 100);
        setRead(0x84, 0x85, dated(new byte[1440]));
    }

    public void setRead(int cmd, int ext, byte[] payload) {
        reads.put(cmd << 8 | ext, payload);
    }

    public void setModel(String model, String factory, int version) {
        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.put(model.getBytes(StandardCharsets.US_ASCII), 0, 5).put(factory.getBytes(StandardCharsets.US_ASCII), 0, 3);
        setRead(0x87, 0x81, buffer.put((byte) version).array());
    }

    /** Today's totals (84 81); distance in units of 10 m. */
    public void setTodayTotal(int steps, int calories, int distance, int sleepMinutes, int heart, int battery) {
        ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(steps).putShort((short) calories).putShort((short) distance).putShort((short) sleepMinutes);
        buffer.put((byte) heart).put((byte) battery);
        setRead(0x84, 0x81, dated(buffer.array()));
    }

    /** One day of records, as the test gives it. */
    public static class Day {
        public int steps, calories, distance, heart, battery = 100;
        /** Sleep period; the status bytes (one per minute from 20:00) hold deep (1) then light (2) sleep. */
        public int sleepStartHour, sleepStartMinute, sleepEndHour, sleepEndMinute, deepMinutes, lightMinutes;
        /** One workout: mode, start and end minute of the day, steps, heart rate during it. */
        public int exerciseMode, exerciseStart, exerciseEnd, exerciseSteps, exerciseHeart;
    }

    /**
     * The records of {@code date}: sector 0 is today (84 81..85); sectors 1..7 are the flash
     * history, listed under 85 81 and read under 84 (tn | 0x81..0x85) with tn = sector << 4.
     */
    public void setDay(int sector, Calendar date, Day day) {
        int tn = sector << 4;
        ByteBuffer total = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        total.putInt(day.steps).putShort((short) day.calories).putShort((short) day.distance)
                .putShort((short) (day.deepMinutes + day.lightMinutes)).put((byte) day.heart).put((byte) day.battery);
        setRead(0x84, tn | 0x81, dated(date, total.array()));

        ByteBuffer steps = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN);
        steps.putShort(2 * 9, (short) day.steps);   // all in the 9 o'clock hour
        setRead(0x84, tn | 0x82, dated(date, steps.array()));

        ByteBuffer sleep = ByteBuffer.allocate(12 + 960).order(ByteOrder.LITTLE_ENDIAN);
        sleep.put((byte) day.sleepStartHour).put((byte) day.sleepStartMinute).put((byte) day.sleepEndHour).put((byte) day.sleepEndMinute);
        sleep.putShort((short) (day.deepMinutes + day.lightMinutes)).putShort((short) day.deepMinutes)
                .putShort((short) day.lightMinutes).putShort((short) 0);
        int from = (day.sleepStartHour * 60 + day.sleepStartMinute + 4 * 60) % 1440;
        for (int i = 0; i < day.deepMinutes + day.lightMinutes && from + i < 960; i++) {
            sleep.put(12 + from + i, (byte) (i < day.deepMinutes ? 1 : 2));
        }
        setRead(0x84, tn | 0x83, dated(date, sleep.array()));

        ByteBuffer exercise = ByteBuffer.allocate(4 + 16 + 9 * 6).order(ByteOrder.LITTLE_ENDIAN);
        exercise.putInt(day.exerciseEnd > 0 ? 1 : 0).putShort((short) day.exerciseMode)
                .putShort((short) day.exerciseStart).putShort((short) day.exerciseEnd).putShort((short) day.exerciseSteps);
        setRead(0x84, tn | 0x84, dated(date, exercise.array()));

        byte[] heart = new byte[1440];
        Arrays.fill(heart, (byte) day.heart);
        if (day.exerciseEnd > 0) {
            Arrays.fill(heart, day.exerciseStart, day.exerciseEnd + 1, (byte) day.exerciseHeart);
        }
        setRead(0x84, tn | 0x85, dated(date, heart));
        if (sector > 0) {
            sectors[sector] = date;
            listHistory();
        }
    }

    /** 85 81: up to 7 × (u32 local wall-clock seconds at noon of the day, sector 1..7). */
    private void listHistory() {
        ByteBuffer dates = ByteBuffer.allocate(7 * 5).order(ByteOrder.LITTLE_ENDIAN);
        for (int sector = 1; sector <= 7; sector++) {
            if (sectors[sector] != null) {
                Calendar noon = (Calendar) sectors[sector].clone();
                noon.set(Calendar.HOUR_OF_DAY, 12);
                long ms = noon.getTimeInMillis();
                dates.putInt((int) ((ms + TimeZone.getDefault().getOffset(ms)) / 1000)).put((byte) sector);
            }
        }
        setRead(0x85, 0x81, dates.array());
    }

    /**
     * A spot measurement the watch keeps (8B 81 heart rate, 8B 82 SpO2: value; 8B 83 blood
     * pressure: value/low). The watch lists its last 7, newest first.
     */
    public void addMeasurement(int ext, Calendar time, int value, int low) {
        List<int[]> list = measurements.get(ext);
        list.add(0, new int[]{time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), value, low});
        listMeasurements(ext);
    }

    private void listMeasurements(int ext) {
        int size = ext == 0x83 ? 8 : 7;
        ByteBuffer buffer = ByteBuffer.allocate(7 * size).order(ByteOrder.LITTLE_ENDIAN);
        List<int[]> list = measurements.get(ext);
        for (int i = 0; i < Math.min(7, list.size()); i++) {
            int[] m = list.get(i);
            buffer.position(i * size);
            buffer.putShort((short) m[0]).put((byte) m[1]).put((byte) m[2]).put((byte) m[3]).put((byte) m[4]).put((byte) m[5]);
            if (size == 8) {
                buffer.put((byte) m[6]);
            }
        }
        setRead(0x8B, ext, buffer.array());
    }

    /** The last packet the app wrote with this cmd and ext, or null. */
    public byte[] lastFrame(int cmd, int ext) {
        for (int i = received.size() - 1; i >= 0; i--) {
            byte[] frame = received.get(i);
            if ((frame[0] & 0xFF) == cmd && (frame[1] & 0xFF) == ext) {
                return frame;
            }
        }
        return null;
    }

    /** The watch clock: local wall-clock seconds, as the watch counts them. */
    public int clockSeconds() {
        long now = System.currentTimeMillis();
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / 1000 + clockSkewSeconds);
    }

    /** Makes the watch visible to the next scan, advertising its name. */
    public void advertise(int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(3 + 2 + nameBytes.length);
        adv.put(new byte[]{2, 0x01, 0x06}).put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanRecord record = ScanRecord.parseFromBytes(adv.array());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** The watch goes out of range: the link drops without the app asking. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Switches the watch off: a link still open drops, and nothing answers any more. */
    public void shutdown() {
        if (gatt != null && !shadowOf(gatt).isClosed()) {
            dropLink();
        }
        pusher.shutdownNow();
        radio.shutdownNow();
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(BleManager.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleManager.UART_RX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(BleManager.UART_TX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(tx);
        appCallback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        gatt = newGatt;
        // The link comes up after connectGatt returned, as with a real radio.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    /** Sits between the shadow GATT client and the app's callback to see the app's writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, Math.min(mtu, MTU), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            if (radio.isShutdown()) {
                return;   // switched off: the write is never acknowledged
            }
            // The app treats a reply as such only once its write call has returned.
            radio.schedule(() -> {
                awaitCommandInFlight();
                onFrame(frame);
            }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
            appCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /**
     * The app takes a reply as such only once its queue made the written command current, which
     * happens after the write returned (BHCommandManager.onCMDRequest); a slow app thread must not
     * turn the reply into a push.
     */
    private static void awaitCommandInFlight() {
        awaitCommand(true);
    }

    /** Waits (10 s at most) until the app's queue has ({@code inFlight}) or has not a command current. */
    private static void awaitCommand(boolean inFlight) {
        try {
            Object service = field(UartBinderHelper.class, "mUartService").get(BHUartBinder.getInstance());
            Object queue = field(BleProfileService.class, "mCommandManager").get(service);
            Field current = field(BHCommandManager.class, "mExecutingCommandHolder");
            long deadline = System.currentTimeMillis() + 10000;
            while (queue != null && (current.get(queue) != null) != inFlight && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException ignored) {
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void onFrame(byte[] frame) {
        received.add(frame);
        int cmd = frame[0] & 0xFF;
        int ext = frame[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length);
        // Earlier packets of a multi-packet write, and commands the app expects no answer to.
        if ((ext & 0x80) == 0 || cmd == 0x06 || cmd == 0x07 || (cmd == 0x0B && ext == 0xFB)) {
            return;
        }
        if ((cmd & 0x80) == 0) {
            if (cmd == 0x02 && ext == 0x81) {
                int seconds = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
                clockSkewSeconds += seconds - clockSeconds();
            } else if (reads.containsKey((cmd | 0x80) << 8 | ext)) {
                setRead(cmd | 0x80, ext, payload);
            }
            send(cmd, ext, new byte[]{0x00});
        } else if (cmd == 0x82 && ext == 0x81) {
            send(cmd, ext, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(clockSeconds()).array());
        } else if (!unanswered.contains(cmd << 8 | ext)) {
            byte[] data = reads.get(cmd << 8 | ext);
            // Unknown reads: the short error form [status, code].
            send(cmd, ext, data != null ? data : new byte[]{0x01, 0x02});
        }
    }

    /** A frame the watch sends on its own (a push), e.g. 86 86 find phone, once no command of the
     *  app's is waiting for its reply (the app would take the push for that reply). */
    public void push(int cmd, int ext, byte[] data) {
        pusher.execute(() -> {
            awaitCommand(false);
            radio.execute(() -> send(cmd, ext, data));
        });
    }

    /** [cmd][ext][count][index][data]: ext has bit 7 on the last packet only. */
    private void send(int cmd, int ext, byte[] data) {
        int count = Math.max(1, (data.length + PAYLOAD_PER_PACKET - 1) / PAYLOAD_PER_PACKET);
        for (int i = 0; i < count; i++) {
            int from = i * PAYLOAD_PER_PACKET;
            byte[] chunk = Arrays.copyOfRange(data, from, Math.min(data.length, from + PAYLOAD_PER_PACKET));
            ByteBuffer frame = ByteBuffer.allocate(4 + chunk.length);
            frame.put((byte) cmd).put((byte) (i == count - 1 ? ext | 0x80 : ext & 0x7F));
            frame.put((byte) count).put((byte) (i + 1)).put(chunk);
            byte[] value = frame.array();
            tx.setValue(value);
            appCallback.onCharacteristicChanged(gatt, tx, value);
        }
    }

    /** Prefixes a section with today's date: LE year, month, day. */
    private static byte[] dated(byte[] body) {
        return dated(Calendar.getInstance(), body);
    }

    private static byte[] dated(Calendar today, byte[] body) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) today.get(Calendar.YEAR));
        buffer.put((byte) (today.get(Calendar.MONTH) + 1)).put((byte) today.get(Calendar.DAY_OF_MONTH));
        return buffer.put(body).array();
    }
}
