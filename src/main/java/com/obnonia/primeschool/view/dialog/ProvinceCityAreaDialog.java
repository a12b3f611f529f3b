/*
 * Shows a bottom dialog with three linked ListView wheels for province, city and area, filled from
 * a city.json resource that Gson parses into provinces holding cities holding area names. The
 * constructor must run initData, initView and setListener in that order, because the adapters need
 * the parsed lists and the listeners need the views. The select fields follow the wheels as they
 * settle, while the confirm fields change only when confirm is pressed, which hands the choice to
 * the callback and dismisses. Each show puts the wheels and select fields back to the last
 * confirmed choice.
 */
package com.obnonia.primeschool.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.City;
import com.obnonia.primeschool.model.Province;
import com.obnonia.primeschool.view.adapter.AreaWheelAdapter;
import com.obnonia.primeschool.view.adapter.CityWheelAdapter;
import com.obnonia.primeschool.view.adapter.ProvinceWheelAdapter;
import com.obnonia.primeschool.view.listener.WheelScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择弹框
 */
public class ProvinceCityAreaDialog extends BottomDialog {

    private ListView provinceLv; // 省滚轮
    private ListView cityLv; // 市滚轮
    private ListView areaLv; // 区滚轮
    private Button confirmBtn; // 确认按钮
    private List<Province> provinceList; // 省列表
    private List<City> cityList; // 市列表
    private List<String> areaList; // 区列表
    private ProvinceWheelAdapter provinceAdapter; // 省滚轮适配器
    private CityWheelAdapter cityAdapter; // 市滚轮适配器
    private AreaWheelAdapter areaAdapter; // 区滚轮适配器
    private Province selectProvince; // 当前选中的省
    private City selectCity; // 当前选中的市
    private String selectArea; // 当前选中的区
    private Province confirmProvince; // 确认选中的省
    private City confirmCity; // 确认选中的市
    private String confirmArea; // 确认选中的区
    private final WheelConfirmCallback callback;

    public interface WheelConfirmCallback {
        /**
         * The list from this dialog holds, in order, the Province, the City and the area String.
         */
        void onConfirm(List<Object> list);
    }

    public ProvinceCityAreaDialog(Context context, WheelConfirmCallback callback) {
        super(context);
        this.callback = callback;
        initData();
        initView();
        setListener();
    }

    private void initData() {
        String cityJson = readCityJson();
        // readCityJson returns null on IOException; null or empty text stops here before parsing,
        // so the lists and selections stay unset.
        if (TextUtils.isEmpty(cityJson)) {
            System.out.println("读取cityJson失败！");
            return;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Province> type, which Gson needs
        // to build Province objects instead of plain maps.
        provinceList = gson.fromJson(cityJson, new TypeToken<List<Province>>() {}.getType());
        // The default is the first area of the first city of the first province, so each of those
        // lists must be non-empty; it is also copied into the confirm fields, so a confirm or show
        // before any scroll uses this triple.
        selectProvince = provinceList.get(0);
        cityList = selectProvince.getCity();
        selectCity = cityList.get(0);
        areaList = selectCity.getArea();
        selectArea = areaList.get(0);
        confirmProvince = selectProvince;
        confirmCity = selectCity;
        confirmArea = selectArea;
    }

    private String readCityJson() {
        try {
            InputStream is = getClass().getResourceAsStream("/assets/city.json");
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
               byteOutputStream.write(i);
            }
            byte[] bytes = byteOutputStream.toByteArray();
            byteOutputStream.close();
            is.close();
            return new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initView() {
        // contentView and context are not declared here, so they come from BottomDialog.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ask_city_district_wheel, null);
        provinceLv = contentView.findViewById(R.id.lv_province_wheel);
        cityLv = contentView.findViewById(R.id.lv_city_wheel);
        areaLv = contentView.findViewById(R.id.lv_district_wheel);
        // The city and area adapters later get new lists through setWheelCity and setWheelArea;
        // the province list never changes.
        provinceAdapter = new ProvinceWheelAdapter(context, provinceList);
        cityAdapter = new CityWheelAdapter(context, cityList);
        areaAdapter = new AreaWheelAdapter(context, areaList);
        provinceLv.setAdapter(provinceAdapter);
        cityLv.setAdapter(cityAdapter);
        areaLv.setAdapter(areaAdapter);
        confirmBtn = contentView.findViewById(R.id.ask_btn_city_confirm);
    }

    private void setListener() {
        // A province pick refills the city wheel with that province's cities and resets it to the
        // first, then does the same for the area wheel, so the three select fields always stay a
        // matching triple.
        new WheelScrollListener(provinceLv, new WheelScrollListener.WheelSelectCallback() {
            @Override
            public void onSelect(Object object) {
                selectProvince = (Province) object;
                cityList = selectProvince.getCity();
                selectCity = cityList.get(0);
                cityAdapter.setWheelCity(cityList);
                cityLv.setSelection(0); // 复位
                areaList = selectCity.getArea();
                selectArea = areaList.get(0);
                areaAdapter.setWheelArea(areaList);
                areaLv.setSelection(0); // 复位
            }

            @Override
            public void onScroll() {
                // Scrolling any wheel makes confirm unclickable; only a settled area pick makes it
                // clickable again.
                confirmBtn.setClickable(false);
            }
        });
        new WheelScrollListener(cityLv, new WheelScrollListener.WheelSelectCallback() {
            @Override
            public void onSelect(Object object) {
                selectCity = (City) object;
                areaList = selectCity.getArea();
                selectArea = areaList.get(0);
                areaAdapter.setWheelArea(areaList);
                areaLv.setSelection(0); // 复位
            }

            @Override
            public void onScroll() {
                confirmBtn.setClickable(false);
            }
        });
        new WheelScrollListener(areaLv, new WheelScrollListener.WheelSelectCallback() {
            @Override
            public void onSelect(Object object) {
                selectArea = (String) object;
                confirmBtn.setClickable(true);
            }

            @Override
            public void onScroll() {
                confirmBtn.setClickable(false);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                confirmProvince = selectProvince;
                confirmCity = selectCity;
                confirmArea = selectArea;
                list.add(confirmProvince);
                list.add(confirmCity);
                list.add(confirmArea);
                callback.onConfirm(list);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The wheels go back to the confirmed choice, and so does the selection they stand for.
        selectProvince = confirmProvince;
        selectCity = confirmCity;
        selectArea = confirmArea;
        // 设置当前选中的item
        provinceLv.setSelection(provinceList.indexOf(confirmProvince));
        // cityList may still hold the cities of a province that was scrolled to but not confirmed;
        // indexOf then gives -1 and the list is reloaded from the confirmed province. Example:
        // confirmed A/A1, user scrolls to province B and closes; A1 is not in B's cities, so A's
        // cities are put back and A1 is selected.
        int indexCity = cityList.indexOf(confirmCity);
        if (indexCity >= 0) {
            cityLv.setSelection(indexCity);
        } else {
            cityList = confirmProvince.getCity();
            cityAdapter.setWheelCity(cityList);
            cityLv.setSelection(cityList.indexOf(confirmCity));
        }
        // The area wheel is restored the same way, reloading from the confirmed city when the
        // current areaList lacks the confirmed area.
        int indexArea = areaList.indexOf(confirmArea);
        if (indexArea >= 0) {
            areaLv.setSelection(indexArea);
        } else {
            areaList = confirmCity.getArea();
            areaAdapter.setWheelArea(areaList);
            areaLv.setSelection(areaList.indexOf(confirmArea));
        }
    }
}
