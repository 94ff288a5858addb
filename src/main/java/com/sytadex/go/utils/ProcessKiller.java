/*
 * Ends every process whose ps line contains the current process name, then the current process
 * itself. killAfterDelay looks the name up through ActivityManager and posts it as message 15.
 * When that message runs, killProcessesNamed reads ps, finds the PID column, kills each match
 * except itself, clears the handler, and kills itself.
 */
package com.sytadex.go.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessKiller {
    /**
     * The no-argument constructor binds the handler to the looper of the thread that loads the
     * class, and only what 15 is acted on.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15 :
                    killProcessesNamed((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public static void killAfterDelay(Context context, int delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(15);
            // The name is null if this pid is absent from the running list, and killProcessesNamed
            // then kills nothing.
            msg.obj = getCurrentProcessName(context);
            handler.sendMessageDelayed(msg, delay);
        }
    }
    
    public static String getCurrentProcessName(Context context) {

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        int pid = android.os.Process.myPid();

        String name = null;
        List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        Iterator<RunningAppProcessInfo> iter = procList.iterator();

        while (iter.hasNext()) {
            RunningAppProcessInfo pInfo = iter.next();
            if (pInfo.pid == pid) {
                name = pInfo.processName;
                break;
            }
        }

        return name;
    }

    private static void killProcessesNamed(String appProcessName) {

        // Returning before ps runs means a null or empty name kills nothing, not even this
        // process.
        if (appProcessName == null || appProcessName.equals("")) {
            return;
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The work sits in finally, so a failed exec still reaches cleanup and the final
            // self-kill.
            try {
                if (process != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String line = reader.readLine();

                    int pidIndex = -1;

                    String[] titles = null;
                    if (null != line) {
                        // The header is split on runs of non-word characters. For example, "USER
                        // PID PPID NAME" gives pidIndex 1.
                        titles = line.split("\\W+", Integer.MAX_VALUE);
                        if (titles != null && titles.length > 0) {
                            for (int i = 0, count = titles.length; i < count; i++) {
                                if ("USER".equals(titles[i].trim())) {

                                } else if ("PID".equals(titles[i].trim())) {
                                    pidIndex = i;
                                } else if ("PPID".equals(titles[i].trim())) {
                                    
                                }
                            }
                        }
                    }

                    while ((line = reader.readLine()) != null) {
                        // This is a substring match, so every process whose line contains the name
                        // is included.
                        if (line.contains(appProcessName)) {
                            String[] contents = line.split("\\W+", Integer.MAX_VALUE);

                            // If the header had no PID column, pidIndex stays -1 and this throws.
                            // The exception is caught below, which ends the loop but still kills
                            // this process.
                            int pid = Integer.parseInt(contents[pidIndex]);
                            
                            if (!String.valueOf(android.os.Process.myPid()).equals(contents[pidIndex])) {
                                android.os.Process.killProcess(pid);
                            }

                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
                if (handler != null) {
                	// Clearing pending messages and nulling the static handler turns later
                	// killAfterDelay calls into no-ops.
                	handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

    }
}
