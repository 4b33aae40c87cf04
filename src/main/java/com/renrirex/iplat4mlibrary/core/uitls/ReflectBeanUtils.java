package com.renrirex.iplat4mlibrary.core.uitls;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 把一行数据（Map）按同名字段填入Bean
 */
public class ReflectBeanUtils {

    /**
     * 新建clazz的实例，Map中与字段同名的值写入该字段（包括父类字段），其余的键忽略；
     * String字段写入值的文字，其它字段原样写入（基本类型字段会自动拆箱）
     */
    public static Object mapToObject(Map<String, Object> map, Class<?> clazz) throws Exception {
        if (map == null) {
            return null;
        }
        Object obj = clazz.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !map.containsKey(field.getName())) {
                    continue;
                }
                Object value = map.get(field.getName());
                if (value == null) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == String.class) {
                    field.set(obj, value.toString());
                } else {
                    field.set(obj, value);
                }
            }
        }
        return obj;
    }
}
