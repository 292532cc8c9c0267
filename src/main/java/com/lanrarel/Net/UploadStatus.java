/*
 * Outcome codes for an upload that may create directories, resume an interrupted transfer or send
 * a new file.
 */
package com.lanrarel.Net;

public enum UploadStatus {

	Create_Directory_Success,
	Create_Directory_Fail,
	
	File_Exits,//文件已经存在
	
	Remote_Bigger_Local,//远程大.本地.不为断点续传文件
	
	Upload_From_Break_Failed,
	Delete_Remote_Faild,
	Upload_From_Break_Success,
	
	Upload_New_File_Success,
	Upload_New_File_Failed;
}
