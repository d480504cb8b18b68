/*
 * Runs a UDP and a TCP server on one port, each read by its own receiver thread, plus one handler
 * thread that serializes outgoing packets and client closes. Received data reaches the listener,
 * while anything sent or closed goes through the handler as a message or posted task. Start
 * workers and the handler thread before enqueueing; stop signals the threads, waits, then closes
 * the sockets.
 */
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
    private ReceiverThread udpThread = null;
    private ReceiverThread tcpThread = null;
    private HandlerThread handlerThread = null;
    private ServerHandler handler = null;

    public RcServer(int port, MessageListener listener) {
        this.udpServer = new UdpServer(port);
        this.tcpServer = new TcpServer(port);
        this.listener = listener;
    }

    /**
     * Chooses the transport from the header type: 2 goes to UDP, 1 goes to TCP, and any other type
     * is dropped.
     */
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

    /**
     * The threads are signalled first, and the channels are closed only after a one-second pause.
     */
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

    /**
     * Message what = 1 carries the packet. The handler must exist, so startHandlerThread has to
     * run first.
     */
    public void enqueuePacket(Packet packet) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = packet;
        handler.sendMessage(msg);
    }

    /**
     * Closing runs on the handler thread, after any packets already queued there.
     */
    public void closeConnection(SocketChannel channel) {
        this.handler.post(new CloseClientTask(this, channel));
    }

    public void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    public void startWorkers() {
        if (udpThread == null) {
            udpThread = new ReceiverThread(this, "PTURT", udpServer);
            tcpThread = new ReceiverThread(this, "PTTRT", tcpServer);
            udpThread.start();
            tcpThread.start();
        }
    }

    /**
     * Clearing running alone would leave a thread blocked in its selector, so each selector is
     * woken to let the loop see the flag.
     */
    public void stopWorkers() {
        if (udpThread != null) {
            udpThread.running = false;
            udpThread = null;
            udpServer.wakeSelector();
        }
        if (tcpThread != null) {
            tcpThread.running = false;
            tcpThread = null;
            tcpServer.wakeSelector();
        }
    }

    public void startHandlerThread() {
        if (handlerThread == null) {
            // Urgent-audio priority keeps outgoing packets and closes from waiting behind ordinary
            // threads.
            handlerThread = new HandlerThread("PTST", Process.THREAD_PRIORITY_URGENT_AUDIO);
            handlerThread.start();

            handler = new ServerHandler(this, handlerThread.getLooper());
        }
    }
}
