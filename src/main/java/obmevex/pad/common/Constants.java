/*
 * Groups shared constants: a small tolerance for comparing double values, Intent extra keys for
 * passing an image type and position, and two result codes.
 */
package obmevex.pad.common;

/**
 * 常量定义
 */
public class Constants {

    /**
     * 小数的误差精度
     */
    public final static double Epsilon = 0.000001;
    /**
     *  在成员中使用的常量定义（用于Intent传值）
     */
    public static class Extra
    {
        public static final String FRAGMENT_IMAGE_TYPE = "com.mrm800.pad.FRAGMENT_IMAGE_TYPE";
        public static final String IMAGE_POSITION = "com.mrm800.pad.IMAGE_POSITION";

    }
    /**
     * 返回结果
     */
    public static class Result
    {
        /**
         * These are the same values Android's Activity uses, -1 for RESULT_OK and 0 for
         * RESULT_CANCELED.
         */
        public static final int RESULT_OK = -1;
        public static final int RESULT_CANCEL = 0;
    }

}
