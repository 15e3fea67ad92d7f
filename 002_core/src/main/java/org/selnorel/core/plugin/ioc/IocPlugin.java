/*
 * Creates service objects and wires them together by field injection. start reads the scan package
 * from the plugins.ioc settings group, falling back to the package of the server config class. It
 * then creates every concrete class annotated @Service or @RpcService, stores it in a name-keyed
 * map and fills the @Autowired fields of each stored instance. A @Service is named by its
 * annotation value, or by its class name when that value is blank; an @RpcService is named after
 * the class given in its value. getService and inject let other code fetch stored instances or
 * wire objects the scan did not create.
 */
package org.selnorel.core.plugin.ioc;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.selnorel.core.lang.AbstractPlugin;
import org.selnorel.core.plugin.rpc.server.RpcService;
import org.selnorel.core.lang.IServer;

/**
 * 依赖注入插件
 * 注入方式，属性注入
 *
 */
public class IocPlugin extends AbstractPlugin {
    // 所有管理的业务组件
     private Map<String, Object> services = new HashMap<>();

     /**
      * inject also uses this package when it searches for implementations of an interface or
      * abstract field type.
      */
     private String scanPackage;

    @Override
    public boolean start() {
        this.scanPackage = IServer.me().getContext().getSetting().getByGroup("scanPackage", "plugins.ioc");
        if (StrUtil.isEmpty(this.scanPackage)) {
            this.scanPackage = IServer.me().getConfig().getClass().getPackage().getName();
        }
        this.scanPackage();
        // Injection runs only after every instance exists, so services may refer to each other in
        // any order, including cycles.
        for (Map.Entry<String, Object> entry : this.services.entrySet()) {
            this.inject(entry.getValue());
        }
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
    
    
    
    /**
     * 扫描并创建业务组件
     */
    private void scanPackage() {
        Set<Class<?>> clazzs = ClassUtil.scanPackageByAnnotation(this.scanPackage, Service.class);
        //扫描业务实例
        for (Class<?> clazz : clazzs) {
            if (ClassUtil.isNormalClass(clazz)) {
                // A duplicate name overwrites the earlier entry, so the class scanned last wins.
                String name = AnnotationUtil.getAnnotationValue(clazz, Service.class);
                if (StrUtil.isBlank(name)) {
                    name = clazz.getName();
                }
                this.services.put(name, ReflectUtil.newInstance(clazz));
            }
        }
        //扫描rpc组件
        clazzs = ClassUtil.scanPackageByAnnotation(this.scanPackage, RpcService.class);
        for (Class<?> clazz : clazzs) {
            if (ClassUtil.isNormalClass(clazz)) {
                RpcService rpcService = AnnotationUtil.getAnnotation(clazz, RpcService.class);
                // Stored under the name of the value class, so callers look it up by that type and
                // not by the implementation class.
                String name = rpcService.value().getName();
                this.services.put(name, ReflectUtil.newInstance(clazz));
            }
        }
    }
    
    /**
     * 注入对象
     * @param t
     */
    public <T> T inject(T t) {
        //注入实例
        Field[] fields = ReflectUtil.getFields(t.getClass());
        // ReflectUtil.getFields includes superclass fields, so inherited @Autowired fields are
        // filled too.
        for (Field field : fields) {
            Autowired autowired = field.getAnnotation(Autowired.class);
            if (autowired != null) {
                Class fieldClazz = field.getType();
                // Simple value types and arrays cannot be injected and throw a RuntimeException.
                if (ClassUtil.isSimpleTypeOrArray(fieldClazz)) {
                    throw new RuntimeException("注入错误");
                }
                // A non-blank @Autowired value names the service directly and skips the type
                // lookup.
                String name = AnnotationUtil.getAnnotationValue(field, Autowired.class);
                if (StrUtil.isBlank(name)) {
                    if (fieldClazz.isInterface() || ClassUtil.isAbstract(fieldClazz)) {
                        //根据类型注入，默认获取 scanPackage 包中的实例
                        Set<Class<?>> subClass = ClassUtil.scanPackageBySuper(this.scanPackage, fieldClazz);
                        for (Class clazz : subClass) {
                            Service service = AnnotationUtil.getAnnotation(clazz, Service.class);
                            if (service == null) {
                                // An @RpcService implementation is registered under its interface's name.
                                RpcService rpcService = AnnotationUtil.getAnnotation(clazz, RpcService.class);
                                if (rpcService == null) {
                                    continue;
                                }
                                name = rpcService.value().getName();
                                break;
                            }
                            name = AnnotationUtil.getAnnotationValue(clazz, Service.class);
                            if (StrUtil.isBlank(name)) {
                                name = clazz.getName();
                            }
                            break;
                        }
                    } else {
                        // Same naming rule as the scan, so a named @Service is found by its class.
                        name = StrUtil.blankToDefault(AnnotationUtil.getAnnotationValue(fieldClazz, Service.class), fieldClazz.getName());
                    }
                }
                // The field is always overwritten, with null when no service is stored under the
                // name.
                ReflectUtil.setFieldValue(t, field, this.services.get(name));
            }
        }
        return t;
    }
    
    /**
     * 获取业务实例
     * @param clazz
     * @return
     */
    public <T> T getService(Class clazz) {
        // Uses the same naming rule as the scan, so @Service classes are found by their class. An
        // @RpcService is stored under its value class's name and is found by passing that class
        // here or that name to getService(String).
        String name = AnnotationUtil.getAnnotationValue(clazz, Service.class);
        if (StrUtil.isBlank(name)) {
            name = clazz.getName();
        }
        return getService(name);
    }
    
    
    /**
     * 获取 Service 注解的业务组件对象
     * @param name
     * @return
     */
    public <T> T getService(String name) {
        // Returns null for an unknown name. Because the cast is unchecked, a wrong T only fails
        // with ClassCastException where the caller uses the result.
        return (T)this.services.get(name);
    }


}
