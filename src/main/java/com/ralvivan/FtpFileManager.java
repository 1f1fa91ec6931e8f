/*
 * Wraps one Apache Commons Net FTPClient to connect, upload, download and walk remote directories.
 * connectAndLogin must succeed before the other methods do useful work. Every method shares the
 * one client and its current working directory, which the listing, download and storeFileContent
 * calls change and leave changed. The recursive walks add full remote paths to the public
 * fileList. Paths passed to the directory methods must start and end with "/", or those methods do
 * nothing or return false.
 */
package com.ralvivan;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wraps one FTPClient session; fileList accumulates across listing calls and is never cleared
 * here, so repeated scans append duplicates.
 */
public class FtpFileManager {
    public static String logTag = "FTPListAllFiles";
    public FTPClient ftpClient;


    public ArrayList<String> fileList;

    public FtpFileManager(boolean isDebugging){
        ftpClient = new FTPClient();
        fileList = new ArrayList<>();

        if (isDebugging) {
            //DEBUGGING过程中，启用此代 码，以便查看服务器返回的数据
            ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
        }
    }

    public boolean connectAndLogin(String hostname,int port,String userName ,String userPW)throws IOException {
        // Set before connecting, since the control channel reader/writer are created at connect.
        ftpClient.setControlEncoding("GBK");
            ftpClient.connect(hostname,port);
        // Login is attempted only after a positive-completion reply to the connection; on any
        // failure an open connection is closed and false is returned.
        if ( FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(userName, userPW) ){
            return true;
        }
        //连接或登录失败
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
        return false;
    }

    /**
     * Returns the server's status text from getStatus, or an empty string when the client is null
     * or the call throws IOException.
     */
    public String getReplyString(){
        String hello = "";
        try {
            if (ftpClient != null) {
               hello = ftpClient.getStatus();
            }
        }catch (IOException ep){
            ep.printStackTrace();
            hello = "";
        }
        return hello;
    }
    public boolean uploadFile(String remoteFile, String localFile){
        boolean uploaded = false;
        InputStream ins;
        try {
            // 读取本地文件
            java.io.File file = new java.io.File(localFile);
            ins = new FileInputStream(file);

            ftpClient.setFileType(2);
            // storeFile's outcome becomes the return value; any exception from opening the local
            // file or transferring is caught and yields false.
            if (ftpClient.storeFile(remoteFile, ins)) {
                uploaded = true;
                Log.i(logTag, localFile + "文件上传成功!");
            } else {
                Log.i(logTag, localFile + "上传文件失败！");
            }
            ins.close();
            return uploaded;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return uploaded;
    }

    public boolean storeFileContent(String remoteFileName,String content) {
        try {
            // Acts only on a directory path wrapped in slashes: it changes into that directory and
            // creates a subdirectory named by content, returning makeDirectory's result.
            if (remoteFileName.startsWith("/") && remoteFileName.endsWith("/")) {
                ftpClient.changeWorkingDirectory(remoteFileName);
                return ftpClient.makeDirectory(content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }
    // 获取足够多的文件名单
    public void listFilesRecursively(String path) throws IOException{
        FTPFile[] results = null;
        // Walks depth-first and skips subdirectories named "log"; for path "/a/" holding file "x"
        // and directory "b", it adds "/a/x" and recurses into "/a/b/".
        if (path.startsWith("/") && path.endsWith("/")) {
            if (!ftpClient.changeWorkingDirectory(path)) {
                return;
            }
            results = ftpClient.listFiles();//文件数组

            Log.i(logTag,"获取到的文件个数:" + results.length);
            for (FTPFile ft : results) {
                Log.i(logTag, ft.getName());
                if (ft.isFile()) {
                    String fullFileName = path + ft.getName();
                    fileList.add(fullFileName);//文件全路径
                }else if (ft.isDirectory()){
                    if(!ft.getName().equals("log")){
                        listFilesRecursively( path + ft.getName() + "/" );
                    }
                }
            }
            // Logs the cumulative size of fileList, which includes entries from earlier calls and
            // deeper levels.
            Log.i(logTag,"获取到的文件总个数为:" + fileList.size());
        }
    }
    /**
     * Like listFilesRecursively but without the "log" exclusion, adding only files whose names end
     * with targetSuffix; an empty suffix matches every file.
     */
    public void collectFilesBySuffix(String path ,String targetSuffix) throws IOException {
        FTPFile[] results = null;
        if (path.startsWith("/") && path.endsWith("/")) {
            if (!ftpClient.changeWorkingDirectory(path)) {
                return;
            }
            results = ftpClient.listFiles();//文件数组
            for (FTPFile t : results) {
                if (t.isFile()) {
                    if (t.getName().endsWith(targetSuffix)) {
                        String fullFileName = path + t.getName();
                        fileList.add(fullFileName);
                    }
                } else if (t.isDirectory()) {
                    collectFilesBySuffix( path + t.getName() + "/", targetSuffix );
                }
            }
        }
    }

    public boolean downloadFile(String filePath,String fileName,String dowloadUri) {
        try {
            FTPFile[] results = null;
            // Searches only the top level of filePath, not its subdirectories, and downloads the
            // first entry whose name equals fileName.
            if (filePath.startsWith("/") && filePath.endsWith("/")) {
                if (!ftpClient.changeWorkingDirectory(filePath)) {
                    return false;
                }
                results = ftpClient.listFiles();//文件数组
                Log.i(logTag,"文件个数:" + results.length);
                for (FTPFile t : results) {
                    Log.i(logTag,"文件名称: " + t.getName());
                    if (t.isFile()) {
                        if (t.getName().equals(fileName)) {
                            // A dowloadUri without a parent directory makes getParentFile return
                            // null; the resulting exception is caught and false is returned.
                            File file = new File(dowloadUri);
                            //不存在路径则创建
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            Thread.sleep(100);
                            // The local file is created or truncated before retrieval, and the
                            // result of retrieveFile is returned.
                            FileOutputStream fis = new FileOutputStream(file);
                            // The plain file name is enough here because the working directory was
                            // just changed to filePath.
                            boolean retrieved = ftpClient.retrieveFile(t.getName(), fis);
                            fis.close();
                            return retrieved;
                        }
                    }
                }
            }
            // Reached when the path is not wrapped in slashes or no file with that name was found.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }




}
