package com.talsavia.ptsdk.remote;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.talsavia.ptsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;

public class RcServer {
    private UdpServer udpServer = null;
    TcpServer tcpServer = null;
    MessageListener listener = null;
    private ReceiverThread readThread = null;
    private ReceiverThread writeThread = null;
    private HandlerThread handlerThread = null;
    private ServerHandler handler = null;

    public RcServer(int port, MessageListener listener) {
        this.udpServer = new UdpServer(port);
        this.tcpServer = new TcpServer(port);
        this.listener = listener;
    }

    final void sendPacket(Packet packet) {
        if (packet == null) {
            LogUtils.logWarning("RCServer", "No available connection");
            return;
        }

        if (packet.header.type == 2 && udpServer != null) {
            udpServer.sendPacket(packet);
        } else if (packet.header.type == 1 && tcpServer != null) {
            tcpServer.sendPacket(packet);
        }
    }

    public void stop() {
        stopWorkers();
        stopHandlerThread();

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        udpServer.closeChannel();
        tcpServer.closeAll();
    }

    public void enqueuePacket(Packet packet) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = packet;
        handler.sendMessage(msg);
    }

    public void acceptConnection(SocketChannel channel) {
        this.handler.post(new AcceptTask(this, channel));
    }

    public void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    public void startWorkers() {
        if (readThread == null) {
            readThread = new ReceiverThread(this, "PTURT", udpServer);
            writeThread = new ReceiverThread(this, "PTTRT", tcpServer);
            readThread.start();
            writeThread.start();
        }
    }

    public void stopWorkers() {
        if (readThread != null) {
            readThread.running = false;
            readThread = null;
            udpServer.wakeSelector();
        }
        if (writeThread != null) {
            writeThread.running = false;
            writeThread = null;
            tcpServer.wakeSelector();
        }
    }

    public void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PTST", Process.THREAD_PRIORITY_URGENT_AUDIO);
            handlerThread.start();

            handler = new ServerHandler(this, handlerThread.getLooper());
        }
    }
}
