/*
 * Lets greenDAO store a TaskBean property as text: the application's shared Gson turns the bean
 * into JSON on write and parses it back on read. A null passes through as null both ways.
 */
package cn.com.elnetor.app.mftg.funbase;

import cn.com.elnetor.app.mftg.application.TasktourApplication;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a LocationTaskBean's preconditionTask as JSON text.
 */
public class TaskConverter implements PropertyConverter<TaskBean, String> {

    @Override
    public TaskBean convertToEntityProperty(String databaseValue) {
        return databaseValue == null ? null : TasktourApplication.getGson().fromJson(databaseValue, TaskBean.class);
    }

    @Override
    public String convertToDatabaseValue(TaskBean entityProperty) {
        return entityProperty == null ? null : TasktourApplication.getGson().toJson(entityProperty);
    }
}
