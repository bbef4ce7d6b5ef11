/*
 * Uploads one image file as a multipart POST and returns the response body as UTF-8 text, blocking
 * until the request finishes.
 */
package com.zaldevia.www.utils;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class FileTools {

    /**
     * 以 multipart 表单（字段 file）上传头像文件，文件名为 fileName 加原扩展名。
     * 返回服务器的 JSON 原文（code、result.url）；网络出错时返回空串。要在工作线程调用。
     */
    public static String uploadHeadFile(String url, String filePath, String fileName) {
        PostMethod post = new PostMethod(url);
        try {
            File file = new File(filePath);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // The original extension is kept, so photo.jpg with fileName avatar uploads as
            // avatar.jpg; a name with no dot uploads as fileName alone.
            String uploadName = dot >= 0 ? fileName + name.substring(dot) : fileName;
            Part[] parts = { new FilePart("file", uploadName, file, "image/png", null) };
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            new HttpClient().executeMethod(post);
            return new String(post.getResponseBody(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both the success path and the error path, so the connection is released
            // whether reading the body worked or the request threw.
            post.releaseConnection();
        }
    }
}
