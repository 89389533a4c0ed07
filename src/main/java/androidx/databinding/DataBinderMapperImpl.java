package androidx.databinding;

/**
 * DataBindingUtil instantiates this class by name; the data-binding compiler normally generates it.
 * Written by hand: it hands on to the app's binding mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zenvaro.terence.sneaker.databinding.AppBindingMapper());
    }
}
