// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which no registry serves:
// one or two linked platform NumberPickers.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Unlike the library, this stub has only two wheels and no third level, and onSubmit always
 * reports 0 as the third index.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        // When a custom layout is set, the library inflates it into the container; this stub adds
        // no views and leaves both wheels null.
        if (options.layoutRes != 0) return;
        LinearLayout wheels = new LinearLayout(options.context);
        wheel1 = new NumberPicker(options.context);
        wheel2 = new NumberPicker(options.context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The second wheel lists the children of the first wheel's item.
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (options2Items != null) fill(wheel2, options2Items.get(newVal), 0);
        });
        contentContainer.addView(wheels);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        fill(wheel1, options1Items, options.option1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        if (options2Items != null) fill(wheel2, options2Items.get(wheel1.getValue()), options.option2);
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(selected);
    }

    @Override
    protected void onSubmit(View clickView) {
        int option2 = options2Items == null ? 0 : wheel2.getValue();
        options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, 0, clickView);
    }
}
