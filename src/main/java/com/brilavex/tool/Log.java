/*
 * Both methods ignore their arguments and always return 0, logging nothing.
 */
package com.brilavex.tool;

/*
 * 空实现的Log，不输出任何内容
 */
public class Log {
    public static int w (String item, String content)
    {
        return 0;
    }
    
    public static int e (String item, String content)
    {
        return 0;
    }
}
