/*
 * Sends a member's profile changes as a multipart form POST holding up to three PNG image files
 * and five text fields. The constructor only stores its arguments. getReqBuilder later turns them
 * into the profile URL from AddressConfig, an Authorization header carrying the raw token, and the
 * form body. Any of the files, or the whole req, may be null, and its parts are then left out.
 * onResponse does not read the body and yields the empty string.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqMemberProfile;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class APIMemberProfile extends APIBase<String>{
    /*	POST 修改个人信息
	formdata可包含： 
	    realname 真实姓名
	    address 地址
	    idCard 身份证号码
	    birthday 生日
	    gender 性别
	    avatar 个人照片，png文件
	    idCardFront 身份证正面照片，png文件
	    idCardBackward 身份证背面照片，png文件*/
	ReqMemberProfile req;
	/**
	 * Each of the three files is optional: a null one adds no form part, and a non-null one is
	 * sent under its own file name with type image/png.
	 */
	File avatar;
	File idCardFront;
	File idCardBackward;
	String token;
	public APIMemberProfile(String token,ReqMemberProfile req,File avatar,File idCardFront,File idCardBackward){
		this.req = req;
		this.avatar = avatar;
		this.idCardFront = idCardFront;
		this.idCardBackward = idCardBackward;
		this.token = token;
	}

	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberProfileUrl());
        reqBuilder.addHeader("Authorization", token);
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        // FORM gives the body the multipart/form-data type; without this call OkHttp's builder
        // would default to multipart/mixed.
        multipartBodyBuilder.setType(MultipartBody.FORM);
        if(avatar != null)
        	multipartBodyBuilder.addFormDataPart("avatar",avatar.getName(), RequestBody.create(MediaType.parse("image/png"),avatar));
        if(idCardFront != null)
        	multipartBodyBuilder.addFormDataPart("idCardFront",idCardFront.getName(), RequestBody.create(MediaType.parse("image/png"),idCardFront));
        if(idCardBackward != null)
        	multipartBodyBuilder.addFormDataPart("idCardBackward",idCardBackward.getName(), RequestBody.create(MediaType.parse("image/png"),idCardBackward));
        // The five text fields are added together or not at all. With a null req and no files,
        // build() has no parts, and OkHttp's MultipartBody.Builder throws IllegalStateException
        // for an empty body.
        if(req != null){
        	multipartBodyBuilder.addFormDataPart("realname", req.realName);
        	multipartBodyBuilder.addFormDataPart("address",req.address);
        	multipartBodyBuilder.addFormDataPart("idCard",req.idCard);
        	multipartBodyBuilder.addFormDataPart("birthday",req.birthday);
        	multipartBodyBuilder.addFormDataPart("gender",req.gender);
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        reqBuilder.post(requestBody);
	}

	@Override
    protected String onResponse(Response response) throws Exception {

        return "";
    }
}
