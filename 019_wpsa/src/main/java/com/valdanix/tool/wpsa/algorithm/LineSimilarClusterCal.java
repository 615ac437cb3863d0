/*
 * Groups time series into clusters by pairwise similarity from LineSimilarCal.calSimilar, tuned by
 * a LineSimilarParam. group takes each series not yet assigned as a seed and, in one pass over the
 * rest, adds any series whose similarity to at least one current member exceeds the threshold, so
 * clusters grow by chaining. Every series ends in exactly one cluster, and clusters come out in
 * order of their seed index. The cluster-level calSimilar compares only the seeds of two clusters.
 * main runs the grouping on four sample series and prints the clusters.
 */
package com.valdanix.tool.wpsa.algorithm;

import lombok.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 多条线的聚类算法
 */
public class LineSimilarClusterCal {


    /**
     * 对一批时序数据进行聚类分析
     *
     * @param lines 原始的时序数据
     * @param similarThreshold 相似度阈值，相似度大于多少则归到同一类
     * @param param 模型的全局变量
     * @return 聚类结果
     */
    public static List<LineCluster> group(List<Double[]> lines,Double similarThreshold, LineSimilarParam param){
        // One LineCluster per seed, added in seed order.
        List<LineCluster> clusters = new ArrayList<>();
        // Indexes already placed in some cluster, shared across all seeds, so a series claimed by
        // an earlier cluster is never seeded or joined again.
        Set<Integer> exploreIndex = new HashSet<>();
        // By the time i is reached every lower index has been explored, either as a seed or as a
        // member, so the skip checks below limit each scan to indexes after i.
        for (int i = 0; i < lines.size(); i++) {
            // indexes is the cluster under construction, with its seed at position 0; calSimilar
            // for clusters later reads that position as the representative.
            List<Integer> indexes = new ArrayList<>();
            indexes.add(i);
            if (!exploreIndex.contains(i)) {
                exploreIndex.add(i);
                List<Double> similarities = new ArrayList<>();
                for (int j = 0; j < lines.size(); j++) {
                    // Skipping the seed and already assigned series keeps the clusters disjoint.
                    if (i == j || exploreIndex.contains(j)) {
                        continue;
                    }
                    Double[] line = lines.get(j);
                    // tag records whether j matched any current member; the inner loop stops at
                    // the first match, so later members are not compared.
                    boolean tag = false;
                    for (Integer index : indexes) {
                        Double[] compare = lines.get(index);
                        // Only a similarity strictly greater than the threshold joins; an equal
                        // value does not. similarThreshold is unboxed for this comparison, so a
                        // null threshold throws NullPointerException.
                        if (LineSimilarCal.calSimilar(line, compare, param) > similarThreshold) {
                            tag = true;
                            break;
                        }
                    }
                    // Marking j explored at once stops later seeds from claiming it, and lets
                    // later candidates in this same pass match against it.
                    if (tag) {
                        indexes.add(j);
                        exploreIndex.add(j);
                    }
                }
                // The seed is always in indexes, so every seed yields a cluster.
                if (indexes.size() > 0) {
                    LineCluster lineCluster = new LineCluster();
                    lineCluster.setIndexes(indexes);
                    lineCluster.setSimilarities(similarities);
                    clusters.add(lineCluster);
                }
            }
        }
        // For n series the indexes across all clusters cover 0 to n − 1 once each; an empty input
        // gives an empty list.
        return clusters;
    }

    /**
     * 计算两簇之间的相似度结果
     *
     * @param cluster1 第一簇
     * @param cluster2 第二簇
     * @param lines 原始的多条时序数据
     * @param param 模型参数
     * @return 簇之间的相似度结果
     */
    public static Double calSimilar(LineCluster cluster1, LineCluster cluster2,
                    List<Double[]> lines, LineSimilarParam param) {
        // Each cluster is represented by its first index, the seed set by group; an empty indexes
        // list makes get(0) throw IndexOutOfBoundsException. The result depends on the two seed
        // series only, not on the other members.
        int idx1 = cluster1.getIndexes().get(0);
        int idx2 = cluster2.getIndexes().get(0);
        // Indexes are positions in lines, so lines must be the list the clusters were built from.
        return LineSimilarCal.calSimilar(lines.get(idx1), lines.get(idx2), param);
    }

    @Data
    public static class LineCluster {
        /**
         * Positions into the lines list given to group, seed first.
         */
        List<Integer> indexes;
        List<Double> similarities;
    }

    /**
     * Demo: clusters four sample series with threshold 0.9 and default parameters, then prints the
     * clusters.
     */
    public static void main(String[] args) {
        // line1 moves within roughly 16 to 21, falling, recovering, falling again and climbing
        // back.
        Double[] line1 = {20.38984008577062, 20.109414545239655, 20.309724577008552, 19.684882109434582, 19.624573561940185,
                19.718594639200735, 19.47664869567704, 18.69489743366887, 18.745437790002, 18.636773506903705, 18.69055862576433,
                18.328639991081072, 17.801066561769826, 18.12710055088645, 17.31901302981379, 17.798275434818006, 17.651309741395654,
                18.427473688844184, 18.47142694542255, 18.52808922719169, 19.19546224227798, 19.38918689765967, 19.355868518139022,
                19.084679249146216, 19.218854116729222, 19.377030540989228, 19.938173758531573, 19.266996541376738, 19.83185608125329,
                19.115597379363876, 19.3537515690298, 19.863056773325702, 19.341541995986645, 19.49733380336946, 19.70787820044517,
                19.869673894442684, 19.566428955844778, 19.45773315188525, 19.6033063308777, 19.544185493443507, 19.33396968292329,
                18.76297960511535, 18.837648634453714, 18.66175591699809, 18.459344980853007, 17.81122403385218, 18.521417469964476,
                17.942698087822357, 17.265754999691058, 17.289773936246043, 16.884724495928104, 17.208431677293596, 16.40310487906063,
                16.766753280391253, 17.068738850928725, 16.53953798729953, 16.637555128833213, 17.209619693244186, 17.89758189417271,
                17.4115748052283, 17.423945423065437, 18.05304406522362, 18.526162763499705, 18.9256807159712, 19.059145482411555,
                19.240812567991256, 19.540129362226192, 18.842943459368175, 19.205403092093306};
        // line2 takes a course close to line1 within the same range of values.
        Double[] line2 = {20.65119226254503,
                20.020039798738697,
                19.844956555520174,
                19.858133174589018,
                19.922707284917905,
                18.883997026358102,
                19.331813784009654,
                18.699304255732592,
                18.247724120463815,
                18.08458925078891,
                18.079238146278495,
                17.70060332743486,
                18.183495682652637,
                17.40830305375603,
                17.893311890699124,
                18.2547283800803,
                17.84746564899524,
                18.669244551047573,
                18.172492359763716,
                19.07800933702728,
                18.99699225329049,
                19.357065445220595,
                18.974904700593214,
                19.341857853758928,
                19.883018259856655,
                19.15919064546992,
                19.95868682480889,
                19.386077134925294,
                19.444141212059325,
                19.706130570087943,
                19.67135270999122,
                19.414936770548543,
                19.122957177569482,
                19.150256051646696,
                19.897727615554118,
                19.171639471596453,
                19.858544953064158,
                19.684160474349426,
                19.24140690841011,
                19.004705398455965,
                19.32510639304752,
                19.12726765142621,
                19.024091351330405,
                19.18303566893331,
                18.14607637524483,
                18.767414245746313,
                18.090107613422845,
                17.807436562780662,
                17.757080993860026,
                17.875256433871314,
                17.142383755362818,
                17.0825500407844,
                16.97395478978533,
                16.423155701393416,
                16.722488331466458,
                16.491340360778054,
                17.409163387981685,
                17.78495226347394,
                17.802663904681392,
                17.2971676361383,
                18.368314360436273,
                18.36108250532126,
                18.206142423633885,
                18.215980583079624,
                19.057726703176165,
                18.716386845634553,
                19.020134773872723,
                19.782499238250647,
                19.433868322548904};
        // line3 also follows the shape of line1 and line2 in the same range.
        Double[] line3 = {20.093474012329402,
                20.416466530020013,
                20.311694631558115,
                19.44046238815951,
                19.659249252003054,
                19.263890647804114,
                19.376085969345908,
                19.076532898064666,
                18.45180644012819,
                18.619133400002656,
                18.759851875687325,
                18.487857781086483,
                18.078474367837266,
                17.76842923158134,
                17.92515485117457,
                17.461999723066256,
                18.151656959445493,
                18.58850949160953,
                18.43466682816427,
                19.191233730491245,
                19.37800911827287,
                18.93519831720429,
                19.455842937690257,
                19.28842253305218,
                19.938658907721667,
                19.69944375025302,
                19.52178478252841,
                19.78181183001346,
                19.90339125180264,
                19.83526912827938,
                19.885853613985628,
                19.18839298757535,
                19.3884193666511,
                19.889292431156118,
                19.621136612374414,
                19.04326565418995,
                19.82248481128886,
                19.610412602300187,
                19.340845527708918,
                19.614342210458624,
                19.031338026066393,
                19.204623370352508,
                18.725404433001405,
                18.767383817546254,
                18.15000126473622,
                18.59036119384782,
                17.938190726675614,
                17.843500328938287,
                17.69314843384165,
                17.397607944745374,
                17.396785981769167,
                17.204627158239067,
                16.41388341124051,
                16.265104336156522,
                16.508017966943637,
                16.720801889326154,
                17.485739285621722,
                17.642483029851476,
                17.223777977824433,
                17.950957248324794,
                18.016132237295274,
                17.603693652892098,
                18.57503395219079,
                18.568780826080424,
                18.33664817883687,
                18.82609153173112,
                19.168286454415796,
                19.093270890762525,
                19.39914639623554};
        // line4 stays near 5 to 6 at first, climbs over a few points and then holds near 10 to 11,
        // a different shape and scale from the other three.
        Double[] line4 = {5.760146090436679, 5.743514275242415, 5.779378350516998, 5.3889735027605825, 5.653172527446061,
                5.42241372960444, 5.413587650916746, 5.619593436405402, 5.630501098214257, 5.135661370609002,
                5.894062024955289, 5.214841807169264, 5.782491351668701, 5.309259625930169, 5.724024701336078,
                5.278601625300476, 5.032774708925679, 5.536963201078717, 5.196632854783828, 5.59550941394378,
                6.988016357994713, 7.690118701843408, 8.527121719535877, 9.139858303482974, 10.777364811801704,
                10.20149454710862, 10.458257148125846, 10.374807204434973, 10.156405631420117, 10.44848174889171,
                10.855271272443638, 10.12548764169992, 10.180408898132908, 10.24039288589178, 10.096918353845009,
                10.589385194439135, 10.715791510667113, 10.71939423854988, 10.386118465955809, 10.437845690945089,
                10.68824197942014, 10.99588817722929, 10.560298982871018, 10.542767602167476, 10.604310242478828,
                10.900045981655673, 10.323608474636607, 10.760058839129215, 10.572641803777852, 10.991859122738006,
                10.565590341572252, 10.71995801311094, 10.120531537984121, 10.118686494594908, 10.233880237903826,
                10.56022624807694, 10.859580667142634, 10.168947253900935, 10.617501967196748, 10.743366394260708,
                10.476111491710165, 10.687857406680774, 10.435669510875694, 10.113773889468902, 10.55389449948619,
                10.350675017532662, 10.325215393447216, 10.519869997283951, 10.021467916789184};
        // Arrays.asList keeps the order, so the printed indexes are 0 for line1 through 3 for
        // line4.
        List<LineCluster> clusters = group(Arrays.asList(line1, line2, line3, line4), 0.9, new LineSimilarParam());
        System.out.println(clusters);


    }

}
