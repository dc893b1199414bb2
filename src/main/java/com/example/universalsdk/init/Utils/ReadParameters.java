/*
 * Writes channel and game identifiers into the BuildParameters singleton's local map and sets its
 * salt from an encoded key. setParameters first stores the caller's values, then reads a bundled
 * resource on a worker thread and waits for it. If the text is not empty, it parses it as JSON
 * whose values replace the caller's. secToNor turns keys into salts by Base64-decoding them and
 * XORing the result with a fixed byte sequence.
 */
package com.example.universalsdk.init.Utils;

import android.text.TextUtils;
import android.util.Base64;

import com.example.universalsdk.Utils.BuildParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class ReadParameters {
    /**
     *@param promote_id 渠道id（唯一）
     *@param game_appid 应用id
     *@param game_id 游戏id
     *@param game_name 游戏名称
     *@param key 加密盐值
     */
    public void setParameters(String promote_id,
                              String game_appid,
                              String game_id,
                              String game_name,
                              String promote_account,
                              String key){
        HashMap<String,String> pMap=BuildParameters.getInstance().getLocalMap();
        pMap.put("promote_id",promote_id);
        pMap.put("promote_account",promote_account);
        pMap.put("game_id",game_id);
        pMap.put("game_appid",game_appid);
        pMap.put("game_name",game_name);
        // This is always stored as the fixed value "2", whatever the caller passes.
        pMap.put("sdk_platform","2");// 设置 sdk_platform
        // This runs outside the try block, so an exception from decoding the key reaches the
        // caller after the entries above are already written.
        BuildParameters.getInstance().setSalt(secToNor(key));
        try {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return getAutoGenerationInfo();
                }
            };
            FutureTask<String> future = new FutureTask<>(callable);
            new Thread(future).start();
            // get blocks until the read finishes, so the caller still waits for the file even
            // though it is read on another thread.
            String string=future.get();
            if (!TextUtils.isEmpty(string)){
                JSONObject js=new JSONObject(string);
                HashMap<String,String> o=BuildParameters.getInstance().getLocalMap();
                // getString throws if a key is absent, and the catch then returns early. For
                // example, if promote_id is present but game_id is missing, promote_id and
                // promote_account are replaced, while game_id, game_appid and game_name keep the
                // caller's values.
                o.put("promote_id",js.getString("promote_id"));
                o.put("promote_account",js.getString("promote_account"));
                o.put("game_id",js.getString("game_id"));
                o.put("game_appid",js.getString("game_appid"));
                o.put("game_name",js.getString("game_name"));
                // game_key is optional; without it, the salt set from the key argument stays.
                if (js.has("game_key")){
                    BuildParameters.getInstance().setSalt(secToNor(js.getString("game_key")));
                }
            }
        }catch (Exception e){
            return;
        }

    }

    /**
     * 渠道打包后生成的文件
     * 读取渠道数据，填充到缓存里面
     */
    private String getAutoGenerationInfo() {
        String path="/META-INF/mch.properties";
        InputStream is = null;
        StringBuilder sb = null;
        try {
            is = getClass().getResourceAsStream(path);
            sb = new StringBuilder();
            // If the resource is missing, is is null and the InputStreamReader constructor throws
            // NullPointerException. The method then returns an empty string, and setParameters
            // keeps the caller's values.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();
        } catch (Exception e) {
            sb = new StringBuilder();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * 秘钥解密
     */
    private String secToNor(String sec){
        String nor="";
        String staticKey="gnauhcgnem";
        try {
            byte[] key = Base64.decode(sec, Base64.DEFAULT);
            byte[] k=staticKey.getBytes("UTF-8");
            int kl=k.length;
            int kt=0;
            int l=key.length;
            byte[] nk=new byte[l];
            // With the 10-byte static key, bytes 0 to 9 pair with key bytes 0 to 9, and bytes 10
            // and 11 both use key byte 0. From byte 10 on, the pairing repeats every 11 bytes.
            for (int i=0;i<l;i++){
                int p=0;
                // on wrap-around the index resets to 0 without advancing
                if(kt>=kl){
                    kt=0;
                    p=kt;
                }else{
                    p=kt;
                    kt++;
                }
                nk[i]=(byte) (key[i]^k[p]);
            }
            // Only UnsupportedEncodingException is caught here; in that case the method returns
            // the empty string it started with.
            nor=new String(nk,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nor;
    }

}
