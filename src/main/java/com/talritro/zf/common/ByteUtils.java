package com.talritro.zf.common;

/**
 *
 *  @이름 : ByteUtils
 *  @설명 : Byte 단위로 캐스팅이 자주 필요하므로 static Class 로
 *  		간단한 구현을 모아 놓고 필요할 때 쓰기 위해 만듬.
  */
public class ByteUtils
{

	/**
     * Byte 배열을 Integer로 Casting
     * @param b Integer 형변환할 Byte 배열
     * @return Byte 배열이 Integer 형변환 된 값
     */
    public static final int byteArrayToInt(byte[] b) {
    	
    	// Reads from index 0, so b needs at least 4 bytes.
    	return byteArrayToInt(b, 0);
    }
    
    
    /**
     * Byte 배열을 Integer로 Casting
     * @param b Integer 형변환할 Byte 배열
     * @param offset 배열의 위치
     * @return Byte 배열이 Integer 형변환 된 값
     */
    public static final int byteArrayToInt(byte[] b, int offset) {
    	
        int v = 0;
        
        // Little-endian: b[offset] is the lowest byte, so {0x01,0x02,0x00,0x00} gives 0x0201 =
        // 513. offset + 4 must not exceed b.length, or the indexing throws.
        for (int i = 0; i < 4; i++)
        {
        	int shift = i * 8;
        	// The & 0xFF keeps a negative byte from sign-extending over the higher bytes already
        	// set.
        	v |= (b[offset + i] & 0xFF) << shift;
        }
        
        return v;
    }
    
    /**
     * Byte 배열을 Long로 Casting
     * @param buf Long 형변환할 Byte 배열
     * @param offset 배열의 위치
     * @return Byte 배열이 Long 형변환 된 값
     */
    public static final long byteArrayToLong(byte[] buf, int offset) 
    {
    	long v = 0;
    	
    	for (int i = 0; i < 8; i++)
    	{
    		// Cast to long before shifting. An int shift count is taken mod 32, so bytes 4–7 would
    		// otherwise land on the low bytes.
    		v |= ((long) (buf[offset + i] & 0xFF)) << (i * 8);
    	}
    	
    	return v;
    	
    }


	/**
	 * Integer 값을 Byte 배열로 Casting
	 * @param value Byte 배열로 변환할 Int (4 바이트) 값
	 * @return Integer 값이 Byte 배열로 변환 된 값
	 */    
	public static final byte[] intToByteArray(int value) {
	
		byte[] byteArray = new byte[4]; // 인트행 데이터 저장용 버퍼 
		
	    // Same little-endian order as byteArrayToInt, so the two round-trip: 513 gives
	    // {0x01,0x02,0x00,0x00}.
	    byteArray[3] = (byte) ((value & 0xFF000000) >> 24);
	    byteArray[2] = (byte) ((value & 0x00FF0000) >> 16);
	    byteArray[1]= (byte) ((value & 0x0000FF00) >> 8);
	    byteArray[0] =(byte) (value & 0x000000FF);
	    
	    return byteArray;
	}


	/**
     * Integer 값을 Byte 로 Casting하여 파라미터로 넘겨준 Byte 배열에 넣기.
     * @param buf Integer를 넣을 Byte 배열
     * @param offset 배열의 위치
     * @param number 변환할 Int 값
     */
	public static final void intToByteArray(byte[] buf, int offset,
			int number) {
		
		for (int i = 0; i < 4; i++)
		{
			int shift = i * 8;
			buf[offset + i] = (byte) ((number >> shift) & 0xFF);
		}		
	}

	/**
     * long 값을 Byte 배열에 넣기.
     * @param buf Long 값을 넣을 Byte 배열
     * @param offset 배열의 위치
     * @param number 변환할 Long값
     */    
	public static final void longToByteArray(byte[] buf, int offset, long number) 
	{
		for (int i = 0; i < 8; i++)
		{
			int shift = i * 8;
			buf[offset + i] = (byte) ((number >> shift) & 0xFF);
		}
	}


}
