/*
 * Keeps one TCP connection to a fixed host and port and reports its life to an Android Handler.
 * startClient connects on a new thread, posts TCP_CONNECTED, then reads text, cuts it into
 * newline-ended lines posted as TCP_RECEIVED, and posts TCP_DISCONNECTED when the loop or
 * connection ends. sendMessage writes through the writer that this reader thread creates, each
 * call on its own thread, so it can only send once the connection is set up. stopClient clears
 * mRun and closes that writer, which ends the read loop. The buffers and the flag are shared
 * between the caller, the reader thread and the sender threads.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class Class_TCPClient {
    private static final String TAG = "TCPClient";

    /**
     * Created by the reader thread once connected and set to null by stopClient; sendMessage
     * treats null as not connected.
     */
    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;
    private String mServerMessage;
    private String strIP = "";
    private int nPort = 0;
    /**
     * Loop flag for the reader thread; it is checked only after each read returns, so clearing it
     * alone does not wake a blocked read.
     */
    private boolean mRun = false;
    private Handler mHandler = null;

    public Class_TCPClient(String _ip, int _port, Handler _handler) {
        strIP = _ip;
        nPort = _port;
        mHandler = _handler;
    }

    /**
     * Writes message exactly as given, with no newline added, on a new thread so the caller never
     * blocks on the socket. If the writer is null or checkError reports a past failure,
     * TCP_SEND_FAILED goes to the handler instead of sending; checkError also flushes pending
     * output.
     */
    public void sendMessage(final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mBufferOut == null) {
                    Log.e(TAG, "  -- mBufferOut = null");
                } else if (mBufferOut.checkError()) {
                    Log.e(TAG, "  -- send error");
                    mHandler.sendEmptyMessage(Common.TCP_SEND_FAILED);
                }
                if (mBufferOut != null && mBufferOut.checkError() == false) {
                    mBufferOut.print(message);
                    mBufferOut.flush();
                } else {
                    Log.e(TAG, "  -- send error?");
                    mHandler.sendEmptyMessage(Common.TCP_SEND_FAILED);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void stopClient() {
        Log.i(TAG, "stopClient()");
        mRun = false;
        if (mBufferOut != null) {
            mBufferOut.flush();
            // Closing the writer closes the socket's output stream and, by the Socket contract,
            // the socket itself, so the reader thread's read fails and it falls through to
            // TCP_DISCONNECTED.
            mBufferOut.close();
        }
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void startClient() {
        Log.i(TAG, "startClient()... start");
        mRun = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress serverAddr = InetAddress.getByName(strIP);
                    Log.i(TAG, "Connecting to " + strIP + ":" + nPort + "...");
                    Socket socket = new Socket(serverAddr, nPort);

                    // Posted as soon as the socket connects, before the writer and reader below
                    // are created.
                    mHandler.sendEmptyMessage(Common.TCP_CONNECTED);

                    try {
                        mBufferOut = new PrintWriter(socket.getOutputStream());
                        mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Up to 1024 chars per read; one read may hold part of a line or several
                        // lines.
                        char[] rcv_buffer = new char[1024];
                        String strUnProcessed = "";
                        while (mRun) {
                            // At end of stream read returns -1, which ends the loop; the socket is
                            // closed and 14 still follows.
                            int num = mBufferIn.read(rcv_buffer);
                            if (num < 0)
                                break;
                            // Only the first num chars are new; the rest of the array still holds
                            // data from earlier reads.
                            mServerMessage = new String(rcv_buffer).substring(0, num);
                            if (mServerMessage.contains("KEEPALIVE") == false)
                                Log.i(TAG, "read=" + num + ", [" + mServerMessage + "]");
                            if (mServerMessage != null) {
                                // Text after the last newline waits here for more input: reads of
                                // "AB" and then "C" plus newline plus "D" post "ABC" and keep "D".
                                // Whatever is left when the loop ends is dropped.
                                strUnProcessed += mServerMessage;
                            }
                            // hand each complete line, an empty one too, to the handler in turn.
                            // For example, "A\nB\n" sends "A" and then "B".
                            int nNewLinePos = strUnProcessed.indexOf("\n");
                            while (nNewLinePos >= 0) {
                                String strCompletePacket = strUnProcessed.substring(0, nNewLinePos);
                                Message m = new Message();
                                m.what = Common.TCP_RECEIVED;
                                m.obj = strCompletePacket;
                                mHandler.sendMessage(m);
                                strUnProcessed = strUnProcessed.substring(nNewLinePos + 1);
                                nNewLinePos = strUnProcessed.indexOf("\n");
                            }

                            mServerMessage = null;
                        }

                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(TAG, "socket.close(), error=" + e.getMessage());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error=" + e.getMessage());
                    }

                } catch (Exception e) {
                    Log.e(TAG, "error=" + e.getMessage());
                }
                // Reached after a normal loop end and after any Exception, including a failed host
                // lookup or connect, so the handler hears TCP_DISCONNECTED when the thread ends.
                mHandler.sendEmptyMessage(Common.TCP_DISCONNECTED);
                Log.i(TAG, "startClient()... end");
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
