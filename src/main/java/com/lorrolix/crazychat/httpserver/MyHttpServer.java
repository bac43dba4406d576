/*
 * Runs a small local HTTP server that serves one page and accepts file uploads into a folder. Any
 * URI whose final segment is not "/upload" gets wwwPath/www/index.html with each UPLOAD_TAG
 * replaced by this server's upload URL. An upload request copies the temporary file produced by
 * body parsing into wwwPath/music under its submitted name. Failures while reading the page or
 * copying answer with a 500 plain-text response carrying REQUEST_ERROR's description.
 */
package com.lorrolix.crazychat.httpserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 继承于NanoHTTPD，创建本地http服务
 *
 */
public class MyHttpServer extends NanoHTTPD {
    private int serverPort;//监听端口
    private String ipAddress;//ip地址
    private String wwwPath;  //www文件路径

    public  enum Status implements Response.IStatus {
        /**
         * Only this description is used; the response status itself comes from NanoHTTPD's
         * INTERNAL_ERROR.
         */
        REQUEST_ERROR(500, "请求失败");

        private final int requestStatus;
        private final String description;

        Status(int requestStatus, String description) {
            this.requestStatus = requestStatus;
            this.description = description;
        }


        @Override
        public String getDescription() {
            return this.description;
        }

        @Override
        public int getRequestStatus() {
            return this.requestStatus;
        }

    }

    public MyHttpServer(String ip,int port,String www) {
        // Only the port goes to NanoHTTPD; ip and port are also kept here to write the upload link
        // into the page.
        super(port);
        this.wwwPath=www;
        this.serverPort=port;
        this.ipAddress=ip;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> files= new HashMap<String, String>();
        try {
            // parseBody fills files with temporary paths of uploaded parts, keyed by field name; a
            // parse error is only printed, so handling continues with whatever was filled.
            session.parseBody(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> parms = session.getParms();
        try {
            if(!isUploadUri(uri)){
                String webName = wwwPath+"/www/index.html";
                FileReader freader = new FileReader(webName);
                BufferedReader breader = new BufferedReader(freader);
                String str = "";
                String temstr;
                while((temstr=breader.readLine())!=null){
                    temstr=temstr.replaceAll("UPLOAD_TAG", String.format("http://%s:%d/upload",ipAddress,serverPort));
                    str=str+temstr+"\r\n";
                }
                breader.close();
                return newFixedLengthResponse(str);
            }
            // If the request had no "file" part, files.get returns null and new File(null) throws
            // a NullPointerException, which ends in the 500 response below.
            File file = new File(files.get("file"));
            String name = parms.get("file");
            // keep only the file name so the upload stays inside the music folder
            copy(file, new File(wwwPath +"/music/"+ new File(String.valueOf(name)).getName()));
        }catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, Status.REQUEST_ERROR.getDescription());
        }
        // Reached only after a successful upload, and the URI is escaped before it goes into the
        // HTML.
        String msg = "<html><body><h1>Hello server</h1>\n";
        msg += "<p>We serve " + escapeHtml(session.getUri()) + " !</p>";
        return newFixedLengthResponse( msg + "</body></html>\n" );
    }
    /**
     * Copies in 1024-byte chunks until read reports end of stream, overwriting dest;
     * try-with-resources closes both streams even when a read or write fails.
     */
    public void copy(File src,File dest) throws Exception {
        try (InputStream in= new FileInputStream(src);    //输入文件读取数据
             OutputStream out = new FileOutputStream(dest)) {   //输出文件
            int length = 0 ;
            byte[] buf = new byte[1024] ;    //每次读取1K
            while((length = in.read(buf))>0){
                out.write(buf,0,length) ;    //写入文件，每次写入（覆盖）1K
            }
        }
    }

    /**
     * Returns an empty string for null and swaps the five HTML-special characters for entities, so
     * a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean isUploadUri(String uri){
        // Compares the text from the last slash onward, so "/x/upload" matches while "/upload/x"
        // and "/uploads" do not.
        if(uri.substring(uri.lastIndexOf("/"),uri.length()).equals("/upload")){
            return true;
        }
        return false;
    }
}
