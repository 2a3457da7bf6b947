/*
 * Edits the stored health profile, which has eight dictionary-backed fields and a diagnosis date.
 * Fields are shown as text labels and saved as dictionary values. initView loads the stored user
 * bean, seeds the value fields from it, binds the views and wires the listeners. initData then
 * fills the date and starts one getDict request per field; each callback fills that field's list
 * and turns the stored value into a label. Pickers change only label text, so each value is
 * resolved from its label against the matching list when the user confirms the save, and a
 * successful save writes the values back into the bean, persists it and closes the screen.
 */
package xin.yue.ailslet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.addrecord.RecordListActivity;
import xin.yue.ailslet.bean.DictBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;

/**
 * Screen built on BaseActivity hooks: getContentView supplies the layout and initView and initData
 * do the setup, while mContext and the title helpers are inherited from the base class.
 */
public class HealthRecordsActivity extends BaseActivity {
    /**
     * dateTxt holds a date string that is sent as shown; the other labels hold DictBean text that
     * is mapped back to a value on save. They are bound in initView after the save listener is
     * registered, which works because that listener reads them only when tapped.
     */
    private TextView tnbTypeTxt, dateTxt, tanghuaTxt, cTaiTxt, zhiliaotypeTxt, bingfazhengTxt, bingshiTxt, tnbjzsTxt, mqzzTxt;
    /**
     * Read once in initView. initData and every dictionary callback read stored values from it,
     * and the save callback mutates and persists this same instance.
     */
    private UserDataBean userDataBean;
    private View recordDrugView;
    /**
     * One list per dictionary, filled by its getDict callback and read both by its picker and by
     * the save lookup. Callbacks clear and refill these instances in place rather than replacing
     * them.
     */
    private List<DictBean> diabetestypeList = new ArrayList<DictBean>();
    private List<DictBean> saccharifyList = new ArrayList<DictBean>();
    private List<DictBean> cpeptideList = new ArrayList<DictBean>();
    private List<DictBean> treatmentmethodList = new ArrayList<DictBean>();
    private List<DictBean> complicationList = new ArrayList<DictBean>();
    private List<DictBean> medicalhistoryList = new ArrayList<DictBean>();
    private List<DictBean> diabeteshistoryList = new ArrayList<DictBean>();
    private List<DictBean> currentsymptomsList = new ArrayList<DictBean>();

    /**
     * Dictionary values sent on save. They start as the stored values (set in initView) and are
     * not reset between saves, so a field that fails to match keeps its last resolved value.
     */
    String diabetestype = "";
    String saccharify = "";
    String cpeptide = "";
    String treatmentmethod = "";
    String complication = "";
    String medicalhistory = "";
    String diabeteshistory = "";
    String currentsymptoms = "";


    @Override
    public int getContentView() {
        return R.layout.activity_healthrecords;
    }

    @Override
    protected void initView() {
        // Seeding from the stored bean means a field whose dictionary never loads still saves its
        // stored value instead of an empty string.
        userDataBean = MMKUtils.getUserdata();
        diabetestype = userDataBean.getDiabetestype();
        saccharify = userDataBean.getSaccharify();
        cpeptide = userDataBean.getCpeptide();
        treatmentmethod = userDataBean.getTreatmentmethod();
        complication = userDataBean.getComplication();
        medicalhistory = userDataBean.getMedicalhistory();
        diabeteshistory = userDataBean.getDiabeteshistory();
        currentsymptoms = userDataBean.getCurrentsymptoms();
        setTitleStr("健康档案");
        setTitleVisible(View.VISIBLE);
        // The request is built only inside the tip dialog's callback, so tapping the right title
        // alone sends nothing.
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogTips(HealthRecordsActivity.this, "确定保存健康档案？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Resolves each shown label back to its dictionary value; the first entry
                        // whose text matches wins. If nothing matches (the dictionary has not
                        // loaded, or the label is still the layout default), the field keeps its
                        // earlier value: the stored one at first, or whatever an earlier save in
                        // this screen resolved.
                        for (DictBean dictBean : diabetestypeList) {
                            if (dictBean.getText().equals(tnbTypeTxt.getText().toString())) {
                                diabetestype = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : saccharifyList) {
                            if (dictBean.getText().equals(tanghuaTxt.getText().toString())) {
                                saccharify = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : cpeptideList) {
                            if (dictBean.getText().equals(cTaiTxt.getText().toString())) {
                                cpeptide = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : treatmentmethodList) {
                            if (dictBean.getText().equals(zhiliaotypeTxt.getText().toString())) {
                                treatmentmethod = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : complicationList) {
                            if (dictBean.getText().equals(bingfazhengTxt.getText().toString())) {
                                complication = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : medicalhistoryList) {
                            if (dictBean.getText().equals(bingshiTxt.getText().toString())) {
                                medicalhistory = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : diabeteshistoryList) {
                            if (dictBean.getText().equals(tnbjzsTxt.getText().toString())) {
                                diabeteshistory = dictBean.getValue();
                                break;
                            }
                        }
                        for (DictBean dictBean : currentsymptomsList) {
                            if (dictBean.getText().equals(mqzzTxt.getText().toString())) {
                                currentsymptoms = dictBean.getValue();
                                break;
                            }
                        }
                        // Worked example: if diabetestypeList holds {text A, value 1} and {text B,
                        // value 2} and tnbTypeTxt shows B, the loop above sends 2. The date gets
                        // no dictionary mapping, so whatever dateTxt shows, including its layout
                        // text, is sent.
                        new InterfaceMode(mContext).saveInfo2(
                                diabetestype,
                                dateTxt.getText().toString(),
                                saccharify,
                                cpeptide,
                                treatmentmethod,
                                complication,
                                medicalhistory,
                                diabeteshistory,
                                currentsymptoms,
                                new StringCallback() {
                                    @Override
                                    protected void onSuccess(String body) {
                                        // Only onSuccess is overridden here, so the cached bean
                                        // changes only after the server accepts the save. The date
                                        // is re-read from dateTxt, which matches what was sent.
                                        userDataBean.setDiabetestype(diabetestype);
                                        userDataBean.setDiagdate(dateTxt.getText().toString());
                                        userDataBean.setSaccharify(saccharify);
                                        userDataBean.setCpeptide(cpeptide);
                                        userDataBean.setTreatmentmethod(treatmentmethod);
                                        userDataBean.setComplication(complication);
                                        userDataBean.setMedicalhistory(medicalhistory);
                                        userDataBean.setDiabeteshistory(diabeteshistory);
                                        userDataBean.setCurrentsymptoms(currentsymptoms);
                                        // Persisting lets the next initView, which reads
                                        // MMKUtils.getUserdata, start from the saved values and
                                        // map them to labels.
                                        MMKUtils.setUserData(userDataBean);
                                        ToastUtils.s(mContext, "保存成功");
                                        // Finishing here means values carried between saves in one
                                        // screen arise only when an earlier request never reached
                                        // onSuccess.
                                        finish();
                                    }
                                });
                    }
                });
            }
        });
        recordDrugView = findViewById(R.id.recordDrugView);
        tnbTypeTxt = findViewById(R.id.tnbTypeTxt);
        dateTxt = findViewById(R.id.dateTxt);
        tanghuaTxt = findViewById(R.id.tanghuaTxt);
        cTaiTxt = findViewById(R.id.cTaiTxt);
        zhiliaotypeTxt = findViewById(R.id.zhiliaotypeTxt);
        bingfazhengTxt = findViewById(R.id.bingfazhengTxt);
        bingshiTxt = findViewById(R.id.bingshiTxt);
        tnbjzsTxt = findViewById(R.id.tnbjzsTxt);
        mqzzTxt = findViewById(R.id.mqzzTxt);
        // Listeners are attached only after every view above is bound, because onclick
        // dereferences each TextView field.
        onclick();
    }

    /**
     * Wires each dictionary label to a picker over its list, plus the date picker and the
     * record-list link. A picker writes only DictBean text, and the save looks the value up by
     * that text. So two entries that share a text always resolve to the first in list order.
     */
    private void onclick() {
        tnbTypeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live list field is passed, so a picker opened before its getDict response
                // arrives gets whatever the list holds then, which is empty at first.
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "糖尿病类型", diabetestypeList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        tnbTypeTxt.setText(value.getText());
                    }
                });
            }
        });
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen string is shown and later sent exactly as returned, with no parsing
                // or reformatting here.
                DialogUtils.showDialogPickerDate(HealthRecordsActivity.this, "选择日期", 3, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String value) {
                        dateTxt.setText(value);
                    }
                });
            }
        });
        tanghuaTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "糖化", saccharifyList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        tanghuaTxt.setText(value.getText());
                    }
                });
            }
        });
        cTaiTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "C肽", cpeptideList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        cTaiTxt.setText(value.getText());
                    }
                });
            }
        });
        zhiliaotypeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "治疗方式", treatmentmethodList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        zhiliaotypeTxt.setText(value.getText());
                    }
                });
            }
        });
        bingfazhengTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "并发症", complicationList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        bingfazhengTxt.setText(value.getText());
                    }
                });
            }
        });
        bingshiTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "过往病史", medicalhistoryList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        bingshiTxt.setText(value.getText());
                    }
                });
            }
        });
        tnbjzsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "糖尿病家族史", diabeteshistoryList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        tnbjzsTxt.setText(value.getText());
                    }
                });
            }
        });
        mqzzTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerBean(HealthRecordsActivity.this, 0, "目前症状", currentsymptomsList, new DialogUtils.OnEditBeanClickListener() {
                    @Override
                    public void onClick(DictBean value) {
                        mqzzTxt.setText(value.getText());
                    }
                });
            }
        });

        // Opens RecordListActivity with the integer extra type set to 4; startActivity is used, so
        // no result comes back to this screen.
        recordDrugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordListActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The label is overwritten only when a stored diagnosis date exists; otherwise dateTxt
        // keeps its layout text, which the save will send. This relies on initView having already
        // set userDataBean and bound dateTxt.
        if (!CommonUtils.isEmpty(userDataBean.getDiagdate()))
            dateTxt.setText(userDataBean.getDiagdate());
        // Dictionaries are requested only after the views are bound, because each callback writes
        // into a TextView.
        getDictData();
    }


    /**
     * Sends eight getDict requests through one InterfaceMode. No callback depends on another,
     * since each touches only its own list and label, so their completion order does not matter. A
     * field whose response never succeeds keeps an empty list and its layout label.
     */
    private void getDictData() {
        InterfaceMode interfaceMode = new InterfaceMode(mContext);
        interfaceMode.getDict("diabetestype", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                // Clearing before addAll makes a repeated response replace the entries instead of
                // appending a second copy.
                diabetestypeList.clear();
                diabetestypeList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                // With no stored value there is nothing to map, so the label keeps its layout
                // text. Otherwise the first entry whose value equals the stored one sets the
                // label; stored 2 with entries {A,1} and {B,2} shows B. If nothing matches, the
                // layout text stays, and unless it happens to equal some entry's text the save
                // lookup also misses and resends the stored value.
                if (!CommonUtils.isEmpty(userDataBean.getDiabetestype())) {
                    for (DictBean dictBean : diabetestypeList) {
                        if (dictBean.getValue().equals(userDataBean.getDiabetestype())) {
                            tnbTypeTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }

            }
        });

        // Same clear, fill and value-to-label steps as above, for the saccharify dictionary into
        // tanghuaTxt.
        interfaceMode.getDict("saccharify", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                saccharifyList.clear();
                saccharifyList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getSaccharify())) {
                    for (DictBean dictBean : saccharifyList) {
                        if (dictBean.getValue().equals(userDataBean.getSaccharify())) {
                            tanghuaTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Same steps for cpeptide into cTaiTxt; the save lookup reads cpeptideList in place after
        // this refill.
        interfaceMode.getDict("cpeptide", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                cpeptideList.clear();
                cpeptideList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getCpeptide())) {
                    for (DictBean dictBean : cpeptideList) {
                        if (dictBean.getValue().equals(userDataBean.getCpeptide())) {
                            cTaiTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Same steps for treatmentmethod into zhiliaotypeTxt.
        interfaceMode.getDict("treatmentmethod", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                treatmentmethodList.clear();
                treatmentmethodList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getTreatmentmethod())) {
                    for (DictBean dictBean : treatmentmethodList) {
                        if (dictBean.getValue().equals(userDataBean.getTreatmentmethod())) {
                            zhiliaotypeTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Same steps for complication into bingfazhengTxt.
        interfaceMode.getDict("complication", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                complicationList.clear();
                complicationList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getComplication())) {
                    for (DictBean dictBean : complicationList) {
                        if (dictBean.getValue().equals(userDataBean.getComplication())) {
                            bingfazhengTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Same steps for medicalhistory into bingshiTxt.
        interfaceMode.getDict("medicalhistory", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                medicalhistoryList.clear();
                medicalhistoryList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getMedicalhistory())) {
                    for (DictBean dictBean : medicalhistoryList) {
                        if (dictBean.getValue().equals(userDataBean.getMedicalhistory())) {
                            bingshiTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Same steps for diabeteshistory into tnbjzsTxt.
        interfaceMode.getDict("diabeteshistory", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                diabeteshistoryList.clear();
                diabeteshistoryList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getDiabeteshistory())) {
                    for (DictBean dictBean : diabeteshistoryList) {
                        if (dictBean.getValue().equals(userDataBean.getDiabeteshistory())) {
                            tnbjzsTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
        // Last of the eight requests: currentsymptoms into mqzzTxt. As with the others, a label
        // set here is what the save loop later maps back to a value.
        interfaceMode.getDict("currentsymptoms", new StringCallback() {
            @Override
            protected void onSuccess(String body) {
                currentsymptomsList.clear();
                currentsymptomsList.addAll(GsonUtil.jsonToArrayList(body,
                        new TypeToken<List<DictBean>>() {
                        }.getType()));
                if (!CommonUtils.isEmpty(userDataBean.getCurrentsymptoms())) {
                    for (DictBean dictBean : currentsymptomsList) {
                        if (dictBean.getValue().equals(userDataBean.getCurrentsymptoms())) {
                            mqzzTxt.setText(dictBean.getText());
                            break;
                        }
                    }
                }
            }
        });
    }
}
