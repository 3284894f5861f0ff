/*
 * Builds and holds byte packets for a file-update exchange. Request packets have a 4-byte
 * little-endian length, one flag byte, the ASCII request and a 0 terminator. byte2int decodes such
 * a length. Each instance keeps a 2048-byte buffer filled by setData. The static dataLength and
 * dataStartLength are shared by all instances and record sizes from the last call that set them.
 */
package com.melmelia.vod.util;

/**
 * FilePackage implement
 *
 */
public class FileDataPackage {
    private byte[] databuff;
    public static final byte[] EOF = new byte[] {69,79,70};
    public static int dataStartLength =0;
	/**
	 * Static, so the constructor, setData and req_file_pack on any instance all overwrite the one
	 * value that getPackageData uses.
	 */
	public static int dataLength=0;

    /**
     * Also resets the shared dataLength to 0, affecting other instances.
     */
    public FileDataPackage(){
    	dataLength=0;
        databuff = new byte[2048];        
    }

    public byte[] getPackageData(){
        // Copies the first dataLength bytes, so the size comes from whichever constructor, setData
        // or req_file_pack call ran last.
        byte[] pData = new byte[dataLength];
        System.arraycopy(databuff, 0, pData, 0, dataLength);
        return pData;
    }

    public void setData(byte[] data,int bsize){
    	dataLength = bsize;
    	// Fills all 2048 slots, the first bsize from data and the rest with spaces, so no bytes
    	// from an earlier packet remain.
    	for(int i=0;i<databuff.length;i++){
    		if(i<bsize)
    			databuff[i] = data[i];
    		else
    			databuff[i] = (byte)' ';
    	}
    }

    /**
	 * 生成文件更新请求包：4字节长度 + 1字节标志 + 请求串 + 结束符0
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte[] req_file_pack(String fileName){
		// Fixed 256 bytes: 5 header bytes and the terminator leave room for a request string of at
		// most 250 characters.
		byte[] targets = new byte[256];
		String req_str="UPDATEFILE#"+fileName;
		int flag=0;
		// 4字节数据长度
        targets[0] = (byte) (((req_str.length()+1+1) >> 0) & 0xFF);
        targets[1] = (byte) (((req_str.length()+1+1) >> 8) & 0xFF);
        targets[2] = (byte) (((req_str.length()+1+1) >> 16) & 0xFF);
        targets[3] = (byte) ((req_str.length()+1+1) >>> 24);
        targets[4] = (byte)(flag & 0xFF);
        flag=5;
        for(int i=0;i<req_str.length();i++){
        	// Only the low 8 bits of each char are kept, so only single-byte characters come
        	// through unchanged.
        	targets[flag] = (byte)(req_str.charAt(i) & 0xFF);
        	flag++;
        }
        targets[flag] = 0x0; flag++;
        // Bytes actually used are 5 + length + 1, e.g. 22 for the example above; the rest of the
        // array stays zero.
        dataLength = flag;
		return targets;
	}
    
	
	public static byte[] req_start_pack(){
		byte[] targets = new byte[256];
		int flag=0;
		// 4字节数据长度
        targets[0] = (byte) ((1>> 0) & 0xFF);
        targets[1] = (byte) ((0 >> 8) & 0xFF);
        targets[2] = (byte) ((0 >> 16) & 0xFF);
        targets[3] = (byte) (0 >>> 24);
        targets[4] = (byte)(2 & 0xFF);
       	flag=5;
        dataStartLength = flag;
		return targets;
	}
	
    /**
     * Reads res[0..3] as a little-endian int, the reverse of the length encoding above; e.g.
     * {18,0,0,0} gives 18. It needs at least four bytes.
     */
    public static int byte2int(byte[] res) { 
        // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000 
    	int targets = (res[0]  & 0xff)
    	 |((res[1] << 8) & 0xff00) // | 表示按位或 
          |((res[2] << 24) >>> 8) 
          |(res[3] << 24); 
        return targets;
    }
}
